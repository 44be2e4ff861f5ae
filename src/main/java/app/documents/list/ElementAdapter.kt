/*
 * Shows the elements of a DocumentEditViewData snapshot in a RecyclerView, one row per element.
 * Each element's type string maps to an ElementViewType whose ordinal is the view type.
 * onCreateViewHolder turns that ordinal back into a holder class, and binding then picks the
 * holder's bind method by its class. The stored snapshot is only replaced in setSnapshot, which
 * lets DiffUtil issue the change notifications; their empty-string payloads reach the payload bind
 * path. Attach, detach and recycle events are forwarded to the holder.
 */
package app.documents.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.crypto2.StringEncryptor
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.viewdata2.DocumentEditViewData
import com.allator.probuild.app.documents.ui.viewholders.ActionButtonViewHolder
import com.allator.probuild.app.documents.ui.viewholders.AttachmentViewHolder
import com.allator.probuild.app.documents.ui.viewholders.BaseElementViewHolder
import com.allator.probuild.app.documents.ui.viewholders.ButtonViewHolder
import com.allator.probuild.app.documents.ui.viewholders.CardDetailViewHolder
import com.allator.probuild.app.documents.ui.viewholders.CardFileViewHolder
import com.allator.probuild.app.documents.ui.viewholders.DetailViewHolder
import com.allator.probuild.app.documents.ui.viewholders.DocumentViewHolder
import com.allator.probuild.app.documents.ui.viewholders.EmptyViewHolder
import com.allator.probuild.app.documents.ui.viewholders.ImageViewHolder
import com.allator.probuild.app.documents.ui.viewholders.LinkViewHolder
import com.allator.probuild.app.documents.ui.viewholders.QuestionInputViewHolder
import com.allator.probuild.app.documents.ui.viewholders.SignatureViewHolder
import com.allator.probuild.app.documents.ui.viewholders.SimpleTextViewHolder
import com.allator.probuild.app.documents.ui.viewholders.SwitchViewHolder
import com.allator.probuild.app.documents.ui.viewholders.TextDetailViewHolder
import com.allator.probuild.app.documents.ui.viewholders.TextPairViewHolder
import org.slf4j.LoggerFactory

/**
 * pathProvider and elementCallback are handed to every holder created. dataEncryptor goes only to
 * the signature, sketch and repeat-photo-row holders.
 */
class ElementAdapter(
    private val pathProvider: DatabasePaths,
    private val dataEncryptor: StringEncryptor,
    private val elementCallback: KeyValueStore
) : RecyclerView.Adapter<BaseElementViewHolder>() {

    /**
     * Null until setSnapshot is first called, or after it is called with null; every lookup treats
     * null as an empty list.
     */
    private var snapshot: DocumentEditViewData? = null
    private val logger = LoggerFactory.getLogger(ElementAdapter::class.java)


    override fun getItemCount(): Int {
        return snapshot?.elements?.size ?: 0
    }

    /**
     * The id is the element's hashCode widened to Long, so elements with the same hashCode share
     * an id. With no snapshot the id is 0.
     */
    override fun getItemId(position: Int): Long {
        return snapshot?.elements?.get(position)?.hashCode()?.toLong() ?: 0L
    }

    /**
     * Example: "switch" gives TYPE_SWITCH, ordinal 5, which onCreateViewHolder maps back to
     * SwitchViewHolder. "summary" and "calculation" share TYPE_TEXT, and a null or unknown type
     * falls to TYPE_UNSUPPORTED (0).
     */
    override fun getItemViewType(position: Int): Int {
        return when (snapshot?.elements?.get(position)?.type) {
            "markupOrDiscount" -> ElementViewType.TYPE_MARKUP_OR_DISCOUNT.ordinal
            "summary" -> ElementViewType.TYPE_TEXT.ordinal
            "client" -> ElementViewType.TYPE_CLIENT.ordinal
            "calculation" -> ElementViewType.TYPE_TEXT.ordinal
            "sketch" -> ElementViewType.TYPE_SKETCH.ordinal
            "switch" -> ElementViewType.TYPE_SWITCH.ordinal
            "contract" -> ElementViewType.TYPE_CONTRACT.ordinal
            "repeatItemRow" -> ElementViewType.TYPE_REPEAT_ITEM_ROW.ordinal
            "project" -> ElementViewType.TYPE_PROJECT.ordinal
            "date" -> ElementViewType.TYPE_DATE.ordinal
            "text" -> ElementViewType.TYPE_EDIT_TEXT.ordinal
            "group" -> ElementViewType.TYPE_HEADER.ordinal
            "signature" -> ElementViewType.TYPE_SIGNATURE.ordinal
            "repeatPhotoRow" -> ElementViewType.TYPE_REPEAT_PHOTO_ROW.ordinal
            "repeatItem" -> ElementViewType.TYPE_REPEAT_ITEM_FOOTER.ordinal
            "repeatPhoto" -> ElementViewType.TYPE_REPEAT_PHOTO_FOOTER.ordinal
            else -> ElementViewType.TYPE_UNSUPPORTED.ordinal
        }
    }

    /**
     * RecyclerView binds through the three-argument overload, which this class also overrides.
     * This two-argument path leads to bindElement, which throws.
     */
    override fun onBindViewHolder(holder: BaseElementViewHolder, position: Int) {
        bindElement(holder, position)
    }

    override fun onViewAttachedToWindow(holder: BaseElementViewHolder) {
        handleViewAttached(holder)
    }

    /**
     * Called when the view is outside the window.
     */
    override fun onViewDetachedFromWindow(holder: BaseElementViewHolder) {
        handleViewDetached(holder)
    }

    /**
     * Called when the view is recycled and is available to be used for a different element.
     */
    override fun onViewRecycled(holder: BaseElementViewHolder) {
        handleViewRecycled(holder)
    }

    /**
     * Returns the index of the first element whose viewKey matches, so with duplicate keys the
     * later ones are never found. Returns null when there is no snapshot or no match.
     */
    fun findPositionByKey(viewKey: String): Int? {
        return snapshot?.elements?.withIndex()?.firstOrNull {
            it.value.viewKey == viewKey
        }?.index
    }

    /**
     * Throws whenever it is called; all binding goes through bindElementWithPayloads.
     */
    fun bindElement(viewHolder: BaseElementViewHolder, position: Int) {
        throw IllegalArgumentException("Binding with payload used.")
    }

    /**
     * payloads is empty on a full bind and can be non-empty when the rebind comes from a DiffUtil
     * change, because ElementDiffCallback supplies an empty-string payload. Only ImageViewHolder
     * and DocumentViewHolder receive that flag. A holder class not listed here, such as
     * EmptyViewHolder, gets no bind call.
     */
    fun bindElementWithPayloads(viewHolder: BaseElementViewHolder, position: Int, payloads: List<Any>) {
        // With no snapshot there is nothing to bind, so the holder keeps whatever it last showed.
        val snapshot = snapshot ?: return
        val start = System.currentTimeMillis()
        // getItemCount reports 0 when elements is null, so no position should reach this line in
        // that case.
        val element = snapshot.elements!![position]
        when (viewHolder) {
            is SimpleTextViewHolder -> viewHolder.bind(element)
            is TextDetailViewHolder -> viewHolder.bind(element)
            is CardDetailViewHolder -> viewHolder.bind(element)
            is AttachmentViewHolder -> viewHolder.bind(element)
            is LinkViewHolder -> viewHolder.bind(element)
            is QuestionInputViewHolder -> viewHolder.bind(element)
            is TextPairViewHolder -> viewHolder.bind(element)
            is CardFileViewHolder -> viewHolder.bind(element)
            is SwitchViewHolder -> viewHolder.bind(element)
            is ImageViewHolder -> viewHolder.bind(element, payloads.isNotEmpty())
            is SignatureViewHolder -> viewHolder.bind(element)
            is DetailViewHolder -> viewHolder.bind(element)
            is ButtonViewHolder -> viewHolder.bind(element)
            is DocumentViewHolder -> viewHolder.bind(element, payloads.isNotEmpty())
            is ActionButtonViewHolder -> viewHolder.bind(element)
        }
        logger.debug("Bind element snapshot ${element.viewKey} of type ${element.type} in ${System.currentTimeMillis() - start}ms")
    }

    /**
     * The reverse of getItemViewType. An ordinal outside the enum becomes null through getOrNull
     * and, like TYPE_UNSUPPORTED, gets an EmptyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseElementViewHolder {
        return when (ElementViewType.entries.getOrNull(viewType)) {
            ElementViewType.TYPE_HEADER -> SimpleTextViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_CLIENT -> TextDetailViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_PROJECT -> CardDetailViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_CONTRACT -> AttachmentViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_DATE -> LinkViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_EDIT_TEXT -> QuestionInputViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_TEXT -> TextPairViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_MARKUP_OR_DISCOUNT -> CardFileViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_SWITCH -> SwitchViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_SIGNATURE -> SignatureViewHolder.create(
                parent, pathProvider, elementCallback, dataEncryptor
            )
            ElementViewType.TYPE_SKETCH -> ImageViewHolder.create(
                parent, pathProvider, elementCallback, dataEncryptor
            )
            ElementViewType.TYPE_REPEAT_ITEM_ROW -> DetailViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_REPEAT_ITEM_FOOTER -> ButtonViewHolder.create(
                parent, pathProvider, elementCallback
            )
            ElementViewType.TYPE_REPEAT_PHOTO_ROW -> DocumentViewHolder.create(
                parent, pathProvider, elementCallback, dataEncryptor
            )
            ElementViewType.TYPE_REPEAT_PHOTO_FOOTER -> ActionButtonViewHolder.create(
                parent, pathProvider, elementCallback
            )
            else -> EmptyViewHolder.create(parent, pathProvider, elementCallback)
        }
    }

    /**
     * Called when the view is within the window.
     */
    fun handleViewAttached(viewHolder: BaseElementViewHolder) {
        viewHolder.attach()
    }

    /**
     * Called when the view is outside the window.
     */
    fun handleViewDetached(viewHolder: BaseElementViewHolder) {
        // Detaching from the window is passed on to the holder as a loss of focus.
        viewHolder.focusLost()
    }

    /**
     * Called when the view is recycled and is available to be used for a different element.
     */
    fun handleViewRecycled(viewHolder: BaseElementViewHolder) {
        viewHolder.recycle()
    }

    /**
     * The new snapshot is stored before dispatching, because the notifications make RecyclerView
     * call back into getItemCount and the bind methods, which must already see the new data. The
     * diff runs synchronously on the calling thread. Passing null gives a new size of 0, which
     * removes every row.
     */
    fun setSnapshot(snapshot: DocumentEditViewData?) {
        val oldSnapshot = this.snapshot
        this.snapshot = snapshot
        val diffResult = DiffUtil.calculateDiff(
            ElementDiffCallback(oldSnapshot, snapshot)
        )
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: BaseElementViewHolder, position: Int, payloads: MutableList<Any>) {
        bindElementWithPayloads(holder, position, payloads)
    }

    /**
     * Declaration order fixes the view-type integers through ordinal, so inserting or reordering
     * entries changes the values. Both directions of the mapping use this enum, so they stay in
     * step.
     */
    private enum class ElementViewType {
        TYPE_UNSUPPORTED,
        TYPE_HEADER,
        TYPE_EDIT_TEXT,
        TYPE_SIGNATURE,
        TYPE_DATE,
        TYPE_SWITCH,
        TYPE_TEXT,
        TYPE_MARKUP_OR_DISCOUNT,
        TYPE_SKETCH,
        TYPE_CLIENT,
        TYPE_PROJECT,
        TYPE_CONTRACT,
        TYPE_REPEAT_ITEM_ROW,
        TYPE_REPEAT_ITEM_FOOTER,
        TYPE_REPEAT_PHOTO_ROW,
        TYPE_REPEAT_PHOTO_FOOTER
    }

}
