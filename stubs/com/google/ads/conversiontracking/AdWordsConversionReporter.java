// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking): nothing is
// sent, each report is kept in memory.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
	/** One entry per report: {conversionId, label, value, repeatable}. */
	public static final List<String[]> reports = Collections.synchronizedList(new ArrayList<String[]>());

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
		reports.add(new String[] { conversionId, label, value, String.valueOf(repeatable) });
	}
}
