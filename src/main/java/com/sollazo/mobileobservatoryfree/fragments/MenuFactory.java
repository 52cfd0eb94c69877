/*
 * Returns a new MenuHandler for each MenuType. GalileianSpiralMenu gives GalileanMoonsMenuHandler,
 * GalileianMoonsMenu gives JupiterMoonsMenuHandler, and CenteringMenu falls through to
 * ObjectMenuHandler.
 */
package com.sollazo.mobileobservatoryfree.fragments;

public class MenuFactory {
	public enum MenuType {
		CenteringMenu,
		GalileianMoonsMenu,
		GalileianSpiralMenu,
		SaturnMoonsMenu,
		SaturnSpiralMenu,
	}

	public static MenuHandler createMenu(MenuType menuType) {
		switch (menuType) {
			case SaturnMoonsMenu:
				return new SaturnMoonsMenu();
			case SaturnSpiralMenu:
				return new SaturnSpiralMenu();
				case GalileianSpiralMenu:
					return new GalileanMoonsMenuHandler();
			case GalileianMoonsMenu:
				return new JupiterMoonsMenuHandler();
			default:
				return new ObjectMenuHandler();
		}
	}
}
