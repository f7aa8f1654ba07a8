package search;

/**
 * An item of a searchable list: the list keeps the items for which matches(lower-case keyword) is true.
 */
public interface SearchableItem {
    boolean matches(String lowerCaseFilter);
}
