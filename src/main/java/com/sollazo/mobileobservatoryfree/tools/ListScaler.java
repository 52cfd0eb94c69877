/*
 * Returns a new list with each value multiplied by the factor; the input list is left unchanged.
 */
package com.sollazo.mobileobservatoryfree.tools;

import java.util.ArrayList;
import java.util.List;

public class ListScaler {
	public static List<Float> scaleAll(List<Float> list, float multiplier) {
		List<Float> result = new ArrayList<Float>();

		for(Float f: list) 
			result.add(f * multiplier);
		

		return result;
	}
}
