/*
 * Plain stand-in for the Windows JDK's printer job (sun.awt.windows.WPrinterJob), which this JDK
 * does not have, so that QwebWPrinterJob compiles here. It prints as a PostScript job.
 */
package sun.awt.windows;

import sun.print.PSPrinterJob;

public class WPrinterJob extends PSPrinterJob {
	/** The Windows job hands the count to its native dialog; here it is the job's own count. */
	protected void setNativeCopies(int copies) {
		setCopies(copies);
	}
}
