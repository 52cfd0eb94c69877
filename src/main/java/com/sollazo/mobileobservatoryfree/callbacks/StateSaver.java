/*
 * Single method that receives an Android Bundle of saved instance state.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import android.os.Bundle;

public interface StateSaver {
	void restoreState(Bundle savedInstanceState);
}
