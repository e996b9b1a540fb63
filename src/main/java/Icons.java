/*
 * Loads the application's images once, in a static initializer, into public static fields, and
 * builds four progress bar frames by tiling progress.png. Every load shares one try block, so the
 * first failure is printed and leaves that image and all later ones null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Icons {
	
	public static Image progressImage = null;
	public static Image whiteIcon = null;
	public static Image[] progressBars = null;
	public static Image composeIcon = null;
	public static Image inboxIcon = null;
	public static Image sentIcon = null;
	public static Image findIcon = null;
	public static Image threadIcon = null;
	public static Image settingsIcon = null;
	public static Image inviteIcon = null;
	public static Image contactsIcon = null;
	public static Image searchIcon = null;
	public static Image folderIcon = null;
	public static Image rootIcon = null;
	public static Image jpgIcon = null;
	public static Image pngIcon = null;
	public static Image emptyIcon = null;
	public static Image emptyMailIcon = null;
	static {
		try {
			progressImage = Image.createImage("/progress.png");
			composeIcon = Image.createImage("/icon_compose.png");
			inboxIcon = Image.createImage("/icon_inbox.png");
			sentIcon = Image.createImage("/icon_sent.png");
			findIcon = Image.createImage("/icon_find.png");
			threadIcon = Image.createImage("/icon_thread.png");
			settingsIcon = Image.createImage("/icon_settings.png");
			whiteIcon = Image.createImage("/icon_white.png");
			inviteIcon = Image.createImage("/icon_invite.png");
			contactsIcon = Image.createImage("/icon_contacts.png");
			searchIcon = Image.createImage("/icon_search.png");
			folderIcon = Image.createImage("/folder.png");
			rootIcon = Image.createImage("/root.png");
			jpgIcon = Image.createImage("/file_jpg.png");
			pngIcon = Image.createImage("/file_png.png");
			emptyIcon = Image.createImage("/empty.png");
			emptyMailIcon = Image.createImage("/emptym.png");
			// The width is 176 minus 30, scaled to 70 percent: 146 * 7 / 10 = 102 pixels; 88 is
			// kept if parsing fails.
			int barWidth = 88;
			try {
				barWidth = Integer.parseInt("176")-30;
				barWidth = barWidth*7/10;
			} catch (Exception e) {}
			progressBars = new Image[4];
			for (int k = 0; k<progressBars.length; k++) {
				progressBars[k] = Image.createImage(barWidth,5);		
				Graphics g = progressBars[k].getGraphics();
				g.setClip(0,0,barWidth,5);
				// With width 102, i runs from -1 to 2, placing tiles 39 pixels apart at x = -39,
				// 0, 39 and 78 for frame 0, so the strip is covered from its left edge.
				for (int i=-1; i<barWidth/39+1; i++) {
					// Frame k shifts every tile k*3 pixels right; for frame 3 the first tile
					// starts at x = -30.
					g.drawImage(progressImage,i*39+k*3,0,Graphics.TOP|Graphics.LEFT);	
					System.out.println(""+(i*39+k*2));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
