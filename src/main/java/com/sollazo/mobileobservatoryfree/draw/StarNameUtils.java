/*
 * Converts Greek letter names into three-letter abbreviations, and those abbreviations into Greek
 * characters. The two maps chain together: abbreviateName turns Alpha into Alp, and toGreekLetter
 * turns Alp into α. A full name passed straight to toGreekLetter comes back unchanged. Lookups are
 * exact and case-sensitive, so alpha matches nothing.
 */
package com.sollazo.mobileobservatoryfree.draw;

import java.util.HashMap;
import java.util.Map;

public class StarNameUtils {
    final static Map<String, String> GREEK_LETTERS = new HashMap<String, String>() {
        {
            put("Alp", "α");
            put("Bet", "β");
            put("Gam", "γ");
            put("Del", "δ");
            put("Eps", "ε");
            put("Zet", "ζ");
            put("Eta", "η");
            put("The", "θ");
            put("Iot", "ι");
            put("Kap", "κ");
            put("Lam", "λ");
            put("Mu", "μ");
            put("Nu", "ν");
            put("Xi", "ξ");
            put("Omi", "ο");
            put("Pi", "π");
            put("Rho", "ρ");
            put("Sig", "σ");
            put("Tau", "τ");
            put("Ups", "υ");
            put("Phi", "φ");
            put("Chi", "χ");
            put("Psi", "ψ");
            put("Ome", "ω");
        }
    };

    /**
     * Keys are English full names; several values, such as Mu, Nu, Eta and Tau, equal their keys,
     * so abbreviating them returns the same text.
     */
    final static Map<String, String> ABBREVIATIONS_BY_NAME = new HashMap<String, String>() {
        {
            put("Alpha", "Alp");
            put("Beta", "Bet");
            put("Gamma", "Gam");
            put("Delta", "Del");
            put("Epsilon", "Eps");
            put("Zeta", "Zet");
            put("Eta", "Eta");
            put("Theta", "The");
            put("Iota", "Iot");
            put("Kappa", "Kap");
            put("Lambda", "Lam");
            put("Mu", "Mu");
            put("Nu", "Nu");
            put("Xi", "Xi");
            put("Omicron", "Omi");
            put("Pi", "Pi");
            put("Rho", "Rho");
            put("Sigma", "Sig");
            put("Tau", "Tau");
            put("Upsilon", "Ups");
            put("Phi", "Phi");
            put("Chi", "Chi");
            put("Psi", "Psi");
            put("Omega", "Ome");
        }
    };
    /**
     * Unknown keys, including null, are returned unchanged: Alp gives α, while Alpha gives Alpha.
     */
    public static String toGreekLetter(String abbreviation) {
        if (GREEK_LETTERS.get(abbreviation) == null)
            return abbreviation;
        return GREEK_LETTERS.get(abbreviation);
    }

    /**
     * locale must not be null, because a switch on a null String throws NullPointerException.
     * Names not in the map are returned as they are: Alpha gives Alp, while Sirius gives Sirius.
     */
    public static String abbreviateName(String locale, String name) {
        switch (locale) {
            case "en":
                break;
        }
        if (ABBREVIATIONS_BY_NAME.containsKey(name))
            return ABBREVIATIONS_BY_NAME.get(name);
        return name;
    }

    /** The Greek letter of a Bayer designation's abbreviation (the star catalogue reads it under this name). */
    public static String get(String abbreviation) {
        return toGreekLetter(abbreviation);
    }
}
