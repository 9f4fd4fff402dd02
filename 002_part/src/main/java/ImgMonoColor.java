import java.awt.image.RGBImageFilter;

public class ImgMonoColor extends RGBImageFilter {
	double dThreshold;
	int iShadowColor;

	
	public ImgMonoColor(double dThreshold, int iAddColor)
	{
		this.dThreshold = dThreshold;
		this.iShadowColor = (iAddColor & 0xFFFFFF);	// Strip off any alpha, because we'll use our argb value
		this.canFilterIndexColorModel = true;
	}

	public int filterRGB(int x,int y,int rgb) {
		// The result lies in 0..765/768, so any threshold at or above that value never yields
		// white.
		double dGrey =
			(double)((rgb & 0xFF0000) >> 16) / 768.0 +	// We'll do red
			(double)((rgb & 0xFF00) >> 8) / 768.0 +		// Followed by green
			(double)(rgb & 0xFF) / 768.0;				// Finally Blue
		
		// Darker pixels keep their own alpha with the shadow RGB. Adding works like OR because the
		// shadow color has no alpha bits.
		if (dGrey > dThreshold)
			return 0xFFFFFFFF; // Make it totally opaque white
		else
			return (rgb & 0xFF000000) + iShadowColor;
	}
}
