package app.tracking

import F2.m_2
import androidx.work.impl.utils.futures.c_2

fun isConstraintMet(state: c_2): Boolean {
    return state.hasNetworkConstraint()
}

fun isConstraintFailed(state: c_2): Boolean {
    return state.hasStorageConstraint()
}

private val TAG: String = m_2.i("ConstraintTrkngWrkr")

// Completes the future with the result from androidx.work.c_2.a_2.a().
private fun c_2.hasNetworkConstraint(): Boolean {
    return this.o(androidx.work.c_2.a_2.a())
}

// Completes the future with the result from androidx.work.c_2.a_2.b().
private fun c_2.hasStorageConstraint(): Boolean {
    return this.o(androidx.work.c_2.a_2.b())
}

fun getTag(): String {
    return TAG
}
