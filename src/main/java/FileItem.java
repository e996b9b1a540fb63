/**
 * Holds a file path; each getPath call also prints the path to standard output.
 */
public class FileItem
{
    private String path;
    
    public String getPath() {
        System.out.println(new StringBuffer().append("new FILE ITEM ").append(this.path).toString());
        return this.path;
    }
    
    public FileItem(final String path) {
        this.path = path;
    }
}
