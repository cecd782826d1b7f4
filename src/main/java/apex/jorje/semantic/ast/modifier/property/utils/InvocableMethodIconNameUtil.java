/*
 * Checks whether an icon name has one of two colon-separated three-part forms:
 * "slds:<category>:<value>" with a category from a fixed list, or "resource:<name>:<tagId>" with
 * non-empty parts. A separate method tests only the resource prefix.
 */
package apex.jorje.semantic.ast.modifier.property.utils;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class InvocableMethodIconNameUtil {
   private static final String ICON_NAME_DELIMITER = ":";
   protected static final String SLDS_PREFIX = "slds";
   private static final String STATIC_RESOURCE_PREFIX = "resource";
   private static final List<String> VALID_SLDS_ICON_CATEGORY_LIST = ImmutableList.of("utility", "doctype",
         "standard", "custom", "action");

   public static boolean isValidIconNameFormat(String iconName) {
      // A null name throws NullPointerException here. split drops trailing empty strings, so
      // "slds:utility:" yields two parts and fails the length check, while ":a:b" keeps its
      // leading empty part and fails the prefix check.
      String[] splitIconName = iconName.split(":");
      if (splitIconName != null && splitIconName.length == 3) {
         String iconPrefix = splitIconName[0];
         if ("slds".equals(iconPrefix)) {
            String iconCategory = splitIconName[1];
            String iconValue = splitIconName[2];
            if (!VALID_SLDS_ICON_CATEGORY_LIST.contains(iconCategory) || Strings.isNullOrEmpty(iconValue)) {
               return false;
            }
         } else {
            if (!"resource".equals(iconPrefix)) {
               return false;
            }

            String name = splitIconName[1];
            String tagId = splitIconName[2];
            if (Strings.isNullOrEmpty(name) || Strings.isNullOrEmpty(tagId)) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public static boolean isIconStaticResource(String iconName) {
      // Only the prefix is tested, so "resourceX" also returns true even though
      // isValidIconNameFormat rejects it.
      return iconName.startsWith("resource");
   }
}
