/*
 * Bundles the geometry, margins, spacing, flags, font, painter and border of a styled element with
 * an optional table of extra attributes looked up by short key. The extra attributes are two
 * parallel arrays, so keys[i] names values[i]. Each getter scans them linearly and returns the
 * first match, or null when the key is absent or no table was given.
 */
import javax.microedition.lcdui.Font;

public class AttributeSet
{
  public static final Boolean TRUE_VALUE=Boolean.TRUE;
  public static final Boolean FALSE_VALUE=Boolean.FALSE;

  public String label;
  public final CanvasElement painter;
  public final Border border;

  public final Font font;
  public final int baseSize;
  private final SizeProvider sizeProvider;

  public int x;
  public int width;
  public int y;
  public int height;
  public int flags;

  public int marginLeft;
  public int marginTop;
  public int marginRight;
  public int marginBottom;

  public int spacing;

  public final int length;

  /**
   * Parallel to values and may be null, in which case every lookup returns null. Only keys.length
   * bounds the scans, so values must be at least as long.
   */
  private final short[] keys;
  private final Object[] values;


  public AttributeSet(int x, int width, int y, int height, int flags,
      int marginTop, int marginLeft, int marginRight,
      int marginBottom, int spacing, int length,
      int baseSize, SizeProvider sizeProvider,
      Font font,
      CanvasElement painter, Border border,
      short[] keys, Object[] values) {

    this.x=x;
    this.width=width;
    this.y=y;
    this.height=height;
    this.flags=flags;

    this.marginTop=marginTop;
    this.marginLeft=marginLeft;
    this.marginRight=marginRight;
    this.marginBottom=marginBottom;

    this.spacing=spacing;
    this.length=length;

    this.baseSize=baseSize;
    this.sizeProvider=sizeProvider;

    this.font=font;

    this.painter=painter;
    this.border=border;

    this.values=values;
    this.keys=keys;
  }

  public String getString(int key) {
    if(this.keys==null) return null;
    for(int i=0; i<this.keys.length; i++) {
      if(this.keys[i]==key) {
        Object value=this.values[i];
        if(value!=null) return value.toString();
        else return null;
      }
    }
    return null;
  }

  public Object getValue(int key) {
    if(this.keys==null) return null;
    for(int i=0; i<this.keys.length; i++) {
      if(this.keys[i]==key) {
          return this.values[i];
      }
    }
    return null;
  }


  public Integer getInteger(int key) {
    if(this.keys==null) return null;
    for(int i=0; i<this.keys.length; i++) {
      if(this.keys[i]==key) {
        Object value=this.values[i];
        // A SizeProvider entry is resolved at lookup time, so the integer follows the provider's
        // current value; any other non-Integer value makes the cast throw ClassCastException.
        if(value instanceof SizeProvider) {
          return ((SizeProvider)value).getValue();
        }
        return(Integer)value;
      }
    }
    return null;
  }

  public Boolean getBoolean(int key) {
    if(this.keys==null) return null;
    for(int i=0; i<this.keys.length; i++) {
      if(this.keys[i]==key) {
        return (Boolean)this.values[i];
      }
    }
    return null;
  }

  public void refresh() {
    // Asks the painter to unload and does nothing when there is no painter.
    if(this.painter!=null) {
      painter.unload();
    }
  }

  public int getSize() {
    // A size provider, when present, takes precedence over the fixed baseSize.
    if(sizeProvider!=null) {
      return sizeProvider.getSize();
    }
    return baseSize;
  }
}
