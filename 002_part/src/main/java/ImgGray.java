/*
 * Turns each pixel gray by averaging red, green and blue, keeping alpha.
 */
import java.awt.image.RGBImageFilter;

public class ImgGray extends RGBImageFilter {
	public ImgGray() { this.canFilterIndexColorModel = true; }

	public int filterRGB(int x,int y,int rgb) {
		int r = (rgb & 0xFF0000) >> 16;
		int g = (rgb & 0xFF00) >> 8;
		int b = rgb & 0xFF;
		// Integer division truncates: 255,0,0 gives 85.
		r = (r + g + b) / 3;
		return (rgb & 0xFF000000) | (r << 16) | (r << 8) | r;
	}
}
