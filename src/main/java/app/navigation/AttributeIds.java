/*
 * Groups styleable attribute arrays with the indices into them: firstIndex to fifthIndex index
 * attrs, sixthIndex indexes attrsGroup and seventhIndex indexes attrsItem. For example, thirdIndex
 * 2 selects R.attr.data.
 */
package app.navigation;

import com.allator.probuild.R;

public abstract class AttributeIds {
   public static final int firstIndex = 0;
   public static final int secondIndex = 1;
   public static final int thirdIndex = 2;
   public static final int fourthIndex = 3;
   public static final int fifthIndex = 4;
   public static final int[] attrs = new int[]{android.R.attr.name, R.attr.action, R.attr.data, R.attr.dataPattern, R.attr.targetPackage};
   public static final int sixthIndex = 0;
   public static final int[] attrsGroup = new int[]{R.attr.startDestination};
   public static final int seventhIndex = 0;
   public static final int[] attrsItem = new int[]{R.attr.navGraph};
}
