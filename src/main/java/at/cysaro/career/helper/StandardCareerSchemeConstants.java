/*
 * Holds two enums that turn incoming strings into known constants: HostEnum names actions and
 * PageEnum names pages together with what each page may show. Both fromString methods scan their
 * constants and compare case-insensitively, returning null when nothing matches, so callers must
 * handle null. PageEnum also answers which menu button ids, bottom bar, sub-header and favorite
 * icon are allowed on a page.
 */
package at.cysaro.career.helper;

import at.cysaro.career.R;

import java.util.Arrays;
import java.util.List;

public final class StandardCareerSchemeConstants {

    private StandardCareerSchemeConstants() {
    }

    public static enum HostEnum {

        CURRENT_PAGE("currentpage"),
        CHANGE_TITLE("changetitle"),
        CHANGE_NAVIGATION_BUTTONS("changeNavigationButtons"),
        SHOW_NAVIGATION_BAR("showNavigationBar"),
        SHOW_PROGRESS_BAR("showProgress"),
        LAST_SEARCH_CLICKED("lastSearchChanged"),
        SPRING("spring"),
        SHOW_FILTER_MENU("showFilterMenu"),
        PLACE_OF_EMPLOYMENT_DELETED("placeOfEmploymentDeleted"),
        LOAD_EXTERNAL_URL("loadExternalUrl"),
        CHANGE_FILTER_OPTION_STRING("changeFilterOptionString");

        private String value;

        private HostEnum(final String value) {
            this.value = value;
        }

        /**
         * Case-insensitive, e.g. "SPRING" or "Spring" gives SPRING; a null or unknown value gives
         * null.
         */
        public static HostEnum fromString(final String value) {
            for (final HostEnum hostEnum : HostEnum.values()) {
                if (hostEnum.value.equalsIgnoreCase(value)) {
                    return hostEnum;
                }
            }
            return null;
        }
    }

    public static enum PageEnum {

        HOME("home", false, false, false, R.id.menu_filter, android.R.id.home),
        DETAIL("detail", true, true, true, R.id.menu_next_item, R.id.menu_prev_item),
        RESULT("searchresults", false, true, false, R.id.menu_filter),
        FAVORITES("favoritelist", false, false, false, android.R.id.home),
        OPTION_FILTER("options", false, false, false),
        LICENSES("Licenses", false, false, false, android.R.id.home),
        EXTERNAL("extern", false, false, false, android.R.id.home);

        private final String value;
        private final boolean bottomBarAllowed;
        private final boolean subHeaderAllowed;
        private final List<Integer> allowedButtonsIds;
        private final boolean favoriteIvAllowed;

        /**
         * Button ids come last as varargs, so a page may list none, e.g. OPTION_FILTER, whose list
         * is then empty.
         */
        private PageEnum(final String value, final boolean bottomBarAllowed, final boolean subHeaderAllowed, final boolean favoriteIvAllowed, final Integer ... allowedButtonsIds) {
            this.value = value;
            this.bottomBarAllowed = bottomBarAllowed;
            this.subHeaderAllowed = subHeaderAllowed;
            // Arrays.asList gives a fixed-size list, which suits the read-only use in
            // isButtonAllowed.
            this.allowedButtonsIds = Arrays.asList(allowedButtonsIds);
            this.favoriteIvAllowed = favoriteIvAllowed;
        }

        /**
         * Same lookup as HostEnum, e.g. "licenses" matches LICENSES despite its capitalised value.
         */
        public static PageEnum fromString(final String value) {
            for (final PageEnum pageEnum : PageEnum.values()) {
                if (pageEnum.value.equalsIgnoreCase(value)) {
                    return pageEnum;
                }
            }
            return null;
        }

        /**
         * The int is boxed and compared by value, e.g. DETAIL allows R.id.menu_next_item but HOME
         * does not; OPTION_FILTER allows no id.
         */
        public boolean isButtonAllowed(final int id) {
            return allowedButtonsIds.contains(id);
        }

        public boolean isBottomBarAllowed() {
            return bottomBarAllowed;
        }

        public boolean isSubHeaderAllowed() {
            return subHeaderAllowed;
        }

        public boolean isFavoriteIvAllowed() {
            return favoriteIvAllowed;
        }

        public String getValue() {
            return value;
        }
    }
}
