/*
 * Maps the variability classes 1 to 6 to VariableStarType through a static map filled when the
 * class loads. Companion.fromId returns the mapped type, or Unknown for any other number such as 0
 * or 7. The companion field is the same object as Companion, and it is non-null only because it is
 * declared after it.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.HashMap;

public final class VariabilityClass {
	/**
	 * The map is mutable and getTypes returns it directly, so a put by any caller changes what
	 * fromId returns everywhere.
	 */
	private final static HashMap<Integer, VariableStarType> types = new HashMap<Integer, VariableStarType>();

	public final static HashMap<Integer, VariableStarType> getTypes() {
		return types;
	}

	public static final Companion Companion = new Companion();

	static {
		types.put(1, VariableStarType.EruptiveVariable);
		types.put(2, VariableStarType.PulsatingVariable);
		types.put(3, VariableStarType.RotatingVariable);
		types.put(4, VariableStarType.CataclysmicVariable);
		types.put(5, VariableStarType.EclipsingVariable);
		types.put(6, VariableStarType.XRayVariable);
	}

	public static final class Companion {
		private Companion() {
		}

		public final VariableStarType fromId(int id) {
			VariableStarType type;
			if (this.getTypes().containsKey(id)) {
				type = this.getTypes().get(id);
			} else {
				type = VariableStarType.Unknown;
			}

			return type;
		}

		public final HashMap<Integer, VariableStarType> getTypes() {
			return VariabilityClass.getTypes();
		}
	}

	// --- added for events ---
	/** The companion under the name the loaders read it by. */
	public static final Companion companion = Companion;
	// --- end events ---
}
