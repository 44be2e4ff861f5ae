/*
 * Base Glide Resource that wraps one non-null object, returns it as is and reports that object's
 * runtime class.
 */
package app.image.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public abstract class SimpleResource implements Resource {
          protected final Object data;

        public SimpleResource(Object data) {
            // Null is rejected at construction, so get and getResourceClass never see null.
            this.data = Preconditions.checkNotNull(data);
        }

        public Class getResourceClass() {
            return this.data.getClass();
        }

        public final Object get() {
            return this.data;
        }

        public final int getSize() {
            // Reports a fixed size of 1, whatever the wrapped object is.
            return 1;
        }

        public void recycle() {
        } // default implementation is a no-op
}
