/*
 * Lists variability types, each with a string resource for its name and one for its description,
 * and resolves a type from the number the star database stores. That number is the constant's
 * position in the declaration, because Companion.fromId indexes values() directly. Adding,
 * removing or reordering constants therefore changes which type every stored number means. getName
 * turns the name resource into text through a Context.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public enum VariabilityType {
	/**
	 * Position 0, which is also what fromId returns for any number outside 0 to 97; its name and
	 * description use the same resource.
	 */
	Unknown(R.string.unknown, R.string.unknown),
	/**
	 * Position 1. Each following constant's number is one more than the one above it, so GCAS is 3
	 * and IS is 12.
	 */
	BE(R.string.VariabilityTypeBE, R.string.VariabilityTypeBEDescription),
	FU(R.string.VariabilityTypeFU, R.string.VariabilityTypeFUDescription),
	GCAS(R.string.VariabilityTypeGCAS, R.string.VariabilityTypeGCASDescription),
	I(R.string.VariabilityTypeI, R.string.VariabilityTypeIDescription),
	IA(R.string.VariabilityTypeIA, R.string.VariabilityTypeIADescription),
	IB(R.string.VariabilityTypeIB, R.string.VariabilityTypeIBDescription),
	INA(R.string.VariabilityTypeINA, R.string.VariabilityTypeINADescription),
	INB(R.string.VariabilityTypeINB, R.string.VariabilityTypeINBDescription),
	INT(R.string.VariabilityTypeINT, R.string.VariabilityTypeINTDescription),
	IT(R.string.VariabilityTypeIT, R.string.VariabilityTypeITDescription),
	INYY(R.string.VariabilityTypeINYY, R.string.VariabilityTypeINYYDescription),
	IS(R.string.VariabilityTypeIS, R.string.VariabilityTypeISDescription),
	ISA(R.string.VariabilityTypeISA, R.string.VariabilityTypeISADescription),
	ISB(R.string.VariabilityTypeISB, R.string.VariabilityTypeISBDescription),
	RCB(R.string.VariabilityTypeRCB, R.string.VariabilityTypeRCBDescription),
	RS(R.string.VariabilityTypeRS, R.string.VariabilityTypeRSDescription),
	SDOR(R.string.VariabilityTypeSDOR, R.string.VariabilityTypeSDORDescription),
	UV(R.string.VariabilityTypeUV, R.string.VariabilityTypeUVDescription),
	UVN(R.string.VariabilityTypeUVN, R.string.VariabilityTypeUVNDescription),
	WR(R.string.VariabilityTypeWR, R.string.VariabilityTypeWRDescription),
	/**
	 * ACYG is number 21 and CEP is 24.
	 */
	ACYG(R.string.VariabilityTypeACYG, R.string.VariabilityTypeACYGDescription),
	BCEP(R.string.VariabilityTypeBCEP, R.string.VariabilityTypeBCEPDescription),
	BCEPS(R.string.VariabilityTypeBCEPS, R.string.VariabilityTypeBCEPSDescription),
	BLBOO(R.string.VariabilityTypeBLBOO, R.string.VariabilityTypeBLBOODescription),
	CEP(R.string.VariabilityTypeCEP, R.string.VariabilityTypeCEPDescription),
	CEPB(R.string.VariabilityTypeCEPB, R.string.VariabilityTypeCEPBDescription),
	CW(R.string.VariabilityTypeCW, R.string.VariabilityTypeCWDescription),
	CWA(R.string.VariabilityTypeCWA, R.string.VariabilityTypeCWADescription),
	CWB(R.string.VariabilityTypeCWB, R.string.VariabilityTypeCWBDescription),
	/**
	 * DCEP is number 30 and DCEPS 31.
	 */
	DCEP(R.string.VariabilityTypeDCEP, R.string.VariabilityTypeDCEPDescription),
	DCEPS(R.string.VariabilityTypeDCEPS, R.string.VariabilityTypeDCEPSRDescription),
	DSCT(R.string.VariabilityTypeDSCT, R.string.VariabilityTypeDSCTDescription),
	DSCTC(R.string.VariabilityTypeDSCTC, R.string.VariabilityTypeDSCTCDescription),
	GDOR(R.string.VariabilityTypeGDOR, R.string.VariabilityTypeGDORDescription),
	L(R.string.VariabilityTypeL, R.string.VariabilityTypeLDescription),
	LB(R.string.VariabilityTypeLB, R.string.VariabilityTypeLBDescription),
	LC(R.string.VariabilityTypeLC, R.string.VariabilityTypeLCDescription),
	LPB(R.string.VariabilityTypeLPB, R.string.VariabilityTypeLPBDescription),
	M(R.string.VariabilityTypeM, R.string.VariabilityTypeMDescription),
	PVTEL(R.string.VariabilityTypePVTEL, R.string.VariabilityTypePVTELDescription),
	RPHS(R.string.VariabilityTypeRPHS, R.string.VariabilityTypeRPHSDescription),
	/**
	 * RR is number 42. RRB (43) comes before RRAB (44), so the numbers follow the order written
	 * here, not alphabetical order.
	 */
	RR(R.string.VariabilityTypeRR, R.string.VariabilityTypeRRDescription),
	RRB(R.string.VariabilityTypeRRB, R.string.VariabilityTypeRRBDescription),
	RRAB(R.string.VariabilityTypeRRAB, R.string.VariabilityTypeRRABDescription),
	RRC(R.string.VariabilityTypeRRC, R.string.VariabilityTypeRRCDescription),
	RV(R.string.VariabilityTypeRV, R.string.VariabilityTypeRVDescription),
	RVA(R.string.VariabilityTypeRVA, R.string.VariabilityTypeRVADescription),
	RVB(R.string.VariabilityTypeRVB, R.string.VariabilityTypeRVBDescription),
	SR(R.string.VariabilityTypeSR, R.string.VariabilityTypeSRDescription),
	SRA(R.string.VariabilityTypeSRA, R.string.VariabilityTypeSRADescription),
	SRB(R.string.VariabilityTypeSRB, R.string.VariabilityTypeSRBDescription),
	SRC(R.string.VariabilityTypeSRC, R.string.VariabilityTypeSRCDescription),
	SRD(R.string.VariabilityTypeSRD, R.string.VariabilityTypeSRDDescription),
	SRS(R.string.VariabilityTypeSRS, R.string.VariabilityTypeSRSDescription),
	SXPHE(R.string.VariabilityTypeSXPHE, R.string.VariabilityTypeSXPHEDescription),
	ZZ(R.string.VariabilityTypeZZ, R.string.VariabilityTypeZZDescription),
	ZZA(R.string.VariabilityTypeZZA, R.string.VariabilityTypeZZADescription),
	ZZB(R.string.VariabilityTypeZZB, R.string.VariabilityTypeZZBDescription),
	ZZO(R.string.VariabilityTypeZZO, R.string.VariabilityTypeZZODescription),
	/**
	 * From ACV, number 60, to the end, every constant uses EmptyString as its description
	 * resource.
	 */
	ACV(R.string.VariabilityTypeACV, R.string.EmptyString),
	AVCO(R.string.VariabilityTypeACVO, R.string.EmptyString),
	BY(R.string.VariabilityTypeBY, R.string.EmptyString),
	ELL(R.string.VariabilityTypeELL, R.string.EmptyString),
	FKCOM(R.string.VariabilityTypeFKCOM, R.string.EmptyString),
	PSR(R.string.VariabilityTypePSR, R.string.EmptyString),
	SXARI(R.string.VariabilityTypeSXARI, R.string.EmptyString),
	N(R.string.VariabilityTypeN, R.string.EmptyString),
	NA(R.string.VariabilityTypeNA, R.string.EmptyString),
	NB(R.string.VariabilityTypeNB, R.string.EmptyString),
	NC(R.string.VariabilityTypeNC, R.string.EmptyString),
	NL(R.string.VariabilityTypeNL, R.string.EmptyString),
	NR(R.string.VariabilityTypeNR, R.string.EmptyString),
	/**
	 * SN is number 73, SNI 74 and SNII 75.
	 */
	SN(R.string.VariabilityTypeSN, R.string.EmptyString),
	SNI(R.string.VariabilityTypeSNI, R.string.EmptyString),
	SNII(R.string.VariabilityTypeSNII, R.string.EmptyString),
	UG(R.string.VariabilityTypeUG, R.string.EmptyString),
	UGSS(R.string.VariabilityTypeUGSS, R.string.EmptyString),
	UGSU(R.string.VariabilityTypeUGSU, R.string.EmptyString),
	UGZ(R.string.VariabilityTypeUGZ, R.string.EmptyString),
	ZAND(R.string.VariabilityTypeZAND, R.string.EmptyString),
	/**
	 * E is number 81, and EA, EB, EP and EW follow as 82 to 85.
	 */
	E(R.string.VariabilityTypeE, R.string.EmptyString),
	EA(R.string.VariabilityTypeEA, R.string.EmptyString),
	EB(R.string.VariabilityTypeEB, R.string.EmptyString),
	EP(R.string.VariabilityTypeEP, R.string.EmptyString),
	EW(R.string.VariabilityTypeEW, R.string.EmptyString),
	AM(R.string.VariabilityTypeAM, R.string.EmptyString),
	X(R.string.VariabilityTypeX, R.string.EmptyString),
	XB(R.string.VariabilityTypeXB, R.string.EmptyString),
	XF(R.string.VariabilityTypeXF, R.string.EmptyString),
	XI(R.string.VariabilityTypeXI, R.string.EmptyString),
	XJ(R.string.VariabilityTypeXJ, R.string.EmptyString),
	XND(R.string.VariabilityTypeXND, R.string.EmptyString),
	XNG(R.string.VariabilityTypeXNG, R.string.EmptyString),
	XP(R.string.VariabilityTypeXP, R.string.EmptyString),
	SPR(R.string.VariabilityTypeXPR, R.string.EmptyString),
	XPRM(R.string.VariabilityTypeXPRM, R.string.EmptyString),
	/**
	 * XM is the last constant, number 97, so values() has 98 entries.
	 */
	XM(R.string.VariabilityTypeXM, R.string.EmptyString);

	private final int nameResId;

	VariabilityType(int nameResId, int descriptionResId) {
		this.nameResId = nameResId;

	}

	/**
	 * The resource is looked up at each call, so the text follows the Context's current
	 * configuration. Context.getString throws Resources.NotFoundException for an id it does not
	 * know.
	 */
	public final String getName(Context context) {
		String name = context.getString(this.nameResId);
		return name;
	}

	// --- added for events ---
	/** The type of a variable star by its number in the star database (the order above). */
	public static final Companion companion = new Companion();

	/**
	 * The private constructor makes the companion field declared above the only instance.
	 */
	public static final class Companion {
		private Companion() {
		}

		public VariabilityType fromId(int id) {
			// values() returns a new copy of the array on every call.
			VariabilityType[] types = values();
			// fromId(60) gives ACV and fromId(97) gives XM, while fromId(98) or fromId(-1) gives
			// Unknown instead of throwing.
			return id >= 0 && id < types.length ? types[id] : Unknown;
		}
	}
	// --- end events ---
}
