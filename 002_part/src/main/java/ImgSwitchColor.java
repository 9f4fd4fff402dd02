/*
 * Swaps two exact ARGB values in both directions and leaves every other pixel unchanged.
 */
import java.awt.image.RGBImageFilter;

public class ImgSwitchColor extends RGBImageFilter{
	int fromRGB;
	int toRGB;

	public ImgSwitchColor(int fromRGB, int toRGB) {
		this.canFilterIndexColorModel = true;
		this.fromRGB = fromRGB;
		this.toRGB = toRGB;
	}

	/**
	 * Alpha bits take part in the match.
	 */
	public int filterRGB(int x,int y,int rgb) {
		if (rgb == fromRGB)
			return toRGB;

		if (rgb == toRGB)
			return fromRGB;

		return rgb;
	}
}
