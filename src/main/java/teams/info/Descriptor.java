/*
 * Interface that describes an item through seven untyped properties, each returned as a plain
 * Object.
 */
package teams.info;

public interface Descriptor {
   Object getLabel();

   Object getHint();

   Object getIcon();

   Object getColor();

    Object getSubtitle();

    Object getAction();

    Object getExtra();

}
