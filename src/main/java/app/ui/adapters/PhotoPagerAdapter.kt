/*
 * Pages through a list of FileReference photos with one PhotoViewerFragment per file, using
 * FragmentStatePagerAdapter. getItem records the position each file's page was created at.
 * getItemPosition compares that record with the file's current index to decide whether a page
 * survives notifyDataSetChanged, and destroyItem drops the record when a page goes away.
 */
package app.ui.adapters

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.allator.probuild.app.common.data.FileReference
import app.fragments.PhotoViewerFragment

class PhotoPagerAdapter(
    fragmentManager: FragmentManager,
    private val files: ArrayList<FileReference>
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Maps each file to the position its page was created at. getItem fills it and destroyItem
     * clears it.
     */
    private val positions = HashMap<FileReference, Int>()
    private val fragments = SparseArray<PhotoViewerFragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)

        // Only PhotoViewerFragment pages have bookkeeping to clear.
        val fragment = obj as? PhotoViewerFragment?: return

        val file = fragment.fileReference
        positions.remove(file)

        fragments.remove(position)
    }

    override fun getCount(): Int {
        return files.size
    }

    override fun getItemPosition(obj: Any): Int {
        val fragment = obj as? PhotoViewerFragment
            ?: return POSITION_NONE

        // A page is kept only while its file is still at the position it was created for.
        val file = fragment.fileReference
        val newPosition = files.indexOf(file)
        val oldPosition = positions[file]

        // Take a file whose page was created at 3 and which now sits at 2: it returns
        // POSITION_NONE, so the pager rebuilds that page. A file removed from the list has index
        // -1 and is also reported as POSITION_NONE.
        return if (oldPosition == null || newPosition != oldPosition) {
            POSITION_NONE
        } else {
            POSITION_UNCHANGED
        }
    }

    override fun getItem(position: Int): Fragment {
        val file = files[position]
        positions[file] = position
        return PhotoViewerFragment.newInstance(file)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): PhotoViewerFragment {
        val fragment = super.instantiateItem(container, position) as PhotoViewerFragment

        fragments.put(position, fragment)

        return fragment
    }
}
