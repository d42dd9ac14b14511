/*
 * Holds one list row's label, set once in the constructor.
 */
package unnamed;

public class TextItem {
    private String text;
    public TextItem(String text)
    {
        this.text = text;
    }
    public String getText()
    {
        return this.text;
    }
}
