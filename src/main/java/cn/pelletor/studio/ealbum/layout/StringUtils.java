/*
 * Treats null, empty and whitespace-only text as blank, returning false for them.
 */
package cn.pelletor.studio.ealbum.layout;

public class StringUtils {

    public static boolean isNotBlank(CharSequence txt){

        if(txt == null || txt.toString().trim().equals(""))
            return false;
        return  true;
    }

}
