/*
 * Single hook that receives a CollectionDoc through onAttach.
 */
package app.data;

public interface Subscriber {

    void onAttach(CollectionDoc collection);
}
