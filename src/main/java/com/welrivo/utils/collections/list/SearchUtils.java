/*
 * Linear membership test over a Vector of boxed integers.
 */
package com.welrivo.utils.collections.list;

import java.util.Vector;

public class SearchUtils {

    public static boolean contains(Vector<Integer> src, int id) {
        boolean flag = false;
        for (int i = 0; i < src.size(); i++) {
            // Comparing with an int unboxes each element, so values match, and a null element
            // throws.
            if (src.elementAt(i) == id) {
                flag = true;
                break;
            }
        }

        return flag;
    }

}
