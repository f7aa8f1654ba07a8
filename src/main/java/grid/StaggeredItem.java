package grid;

/** One cell of a staggered picture grid: a picture (iconResId, or imageUrl when it is -1) with an optional name; recordId/uid name its record on the cloud. */
public class StaggeredItem {
    public int iconResId = -1;
    public String imageUrl;
    public String name;
    public long recordId = -1;
    public String uid;
}
