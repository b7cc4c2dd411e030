/*
 * A plain holder filled by UnionAdManager from one JSON entry; keys missing from the entry become
 * empty strings.
 */
package unnamed;

/**
 * One family app ad of the union server.
 */
public class UnionAdItem {
    public String packageName;
    public String title;
    public String iconUrl;
    public String clickUrl;
}
