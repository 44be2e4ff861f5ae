/*
 * Builds one c_2 through one of two builders, chosen by whether tokenProvider is null.
 * installPlugins runs on the builder's receiver in both cases, so either client gets the same two
 * k calls.
 */
package api.client

import Cb.f_2
import Cb.v_2
import Da.G_2
import Da.I_2
import Fa.b_2
import Fa.e_2
import Ra.d_2
import xa.c_2
import xa.i_2
import xa.k_2
import xa.m_2

internal abstract class HttpClientFactory {
    companion object {
        fun createClient(tokenProvider: Aa.b_2?): c_2 {
            return if (tokenProvider != null) {
                m_2.b(tokenProvider) {
                    installPlugins(this)
                }
            } else {
                k_2.a {
                    installPlugins(this)
                }
            }
        }

        /**
         * I_2.h() goes in before e_2.i(); each block forwards its receiver to the matching helper.
         */
        private fun installPlugins(client: i_2) {
            client.k(I_2.h()) {
                configureTimeouts(this)
            }
            client.k(e_2.i()) {
                configureContentNegotiation(this)
            }
        }

        private fun configureTimeouts(install: G_2) {
            install.e(10_000)
            install.f(60_000)
        }

        private fun configureContentNegotiation(install: b_2) {
            // The receiver of v_2.b's block goes to configureJsonOptions, and that block's result
            // is passed to d_2.d with install.
            d_2.d(install, v_2.b {
                configureJsonOptions(this)
            })
        }

        private fun configureJsonOptions(json: f_2) {
            json.g(true)
        }
    }
}
