/*
 * Holds series tables for eight bodies, read from packaged raw resources into float arrays and
 * group counts. Two synchronized static accessors hand out one shared instance. The data-bearing
 * accessor runs the loader whenever the earth B0 count is still zero. The loader walks the eight
 * resources in turn and decodes each record as a name, a group count and that many three-float
 * groups. It then passes the floats to the store method picked by the source resource, which
 * copies them into the matching array and count. Callers read the public arrays and counts
 * directly, so they must go through the loading accessor before reading any term.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps one EarthTerms holder and seven PlanetTerms holders as public fields created with the
 * object. Their arrays therefore start null and their counts start at zero until loadTables fills
 * them.
 */
public class VsopData {
	/**
	 * Per-body store of eighteen series named L0 to L5, B0 to B5 and R0 to R5. Each array is a
	 * flat run of floats grouped in threes, and its matching count field holds the number of
	 * groups. As a non-static inner class, each instance carries a reference to the VsopData that
	 * created it.
	 */
	public class PlanetTerms {
		/**
		 * Stays null until the loader meets an L0 record in this body's resource. After that it
		 * holds 3 * l0Count floats, with the first group at indices 0, 1 and 2.
		 */
		public float[] l0Terms;
		public float[] l1Terms;
		public float[] l2Terms;
		public float[] l3Terms;
		public float[] l4Terms;
		public float[] l5Terms;
		/**
		 * Filled from a record named B0. Like every array here, it stays null if this body's
		 * resource has no such record.
		 */
		public float[] b0Terms;
		public float[] b1Terms;
		public float[] b2Terms;
		public float[] b3Terms;
		public float[] b4Terms;
		public float[] b5Terms;
		/**
		 * Filled from R0 records. The R group, like the L and B groups, runs from suffix 0 to 5 in
		 * this holder.
		 */
		public float[] r0Terms;
		public float[] r1Terms;
		public float[] r2Terms;
		public float[] r3Terms;
		public float[] r4Terms;
		public float[] r5Terms;

		/**
		 * Number of three-float groups in l0Terms, set to length / 3 by the store methods. Zero
		 * means the series was never loaded or its record held no groups. In that case a loop
		 * bounded by the count runs no iterations, even though the array may still be null.
		 */
		public int l0Count;
		public int l1Count;
		public int l2Count;
		public int l3Count;
		public int l4Count;
		public int l5Count;
		public int b0Count;
		public int b1Count;
		public int b2Count;
		public int b3Count;
		public int b4Count;
		public int b5Count;
		public int r0Count;
		public int r1Count;
		public int r2Count;
		public int r3Count;
		public int r4Count;
		public int r5Count;
	};
	
	/**
	 * Same layout as PlanetTerms except that it has no B5 series. A record named B5 in the earth
	 * resource is still read by the loader, but storeEarthTerm drops it without keeping it.
	 */
	public class EarthTerms {
		public float[] l0Terms;
		public float[] l1Terms;
		public float[] l2Terms;
		public float[] l3Terms;
		public float[] l4Terms;
		public float[] l5Terms;
		public float[] b0Terms;
		public float[] b1Terms;
		public float[] b2Terms;
		public float[] b3Terms;
		public float[] b4Terms;
		/**
		 * Comes right after b4Terms: this holder has five B arrays against six L and six R arrays.
		 */
		public float[] r0Terms;
		public float[] r1Terms;
		public float[] r2Terms;
		public float[] r3Terms;
		public float[] r4Terms;
		public float[] r5Terms;

		/**
		 * Once loaded, each count equals its array's length divided by three. b0Count here also
		 * serves getInstanceWithData as the flag that the tables have been read.
		 */
		public int l0Count;
		public int l1Count;
		public int l2Count;
		public int l3Count;
		public int l4Count;
		public int l5Count;
		public int b0Count;
		public int b1Count;
		public int b2Count;
		public int b3Count;
		public int b4Count;
		public int r0Count;
		public int r1Count;
		public int r2Count;
		public int r3Count;
		public int r4Count;
		public int r5Count;
	};

	/**
	 * Lazily created shared object. Both accessors create it while holding the class lock, so
	 * concurrent first calls still produce a single instance.
	 */
	private static VsopData instance = null;
	
	/**
	 * Its b0Count stays zero until loading, and getInstanceWithData relies on that to decide
	 * whether to call loadTables.
	 */
	public EarthTerms earthTerms = new EarthTerms();	
	/**
	 * Holders for the other seven bodies. Each is filled only from its own resource, which
	 * loadTables selects by resource id.
	 */
	public PlanetTerms mercuryTerms = new PlanetTerms();
	public PlanetTerms venusTerms = new PlanetTerms();
	public PlanetTerms marsTerms = new PlanetTerms();
	public PlanetTerms jupiterTerms = new PlanetTerms();
	public PlanetTerms saturnTerms = new PlanetTerms();
	public PlanetTerms uranusTerms = new PlanetTerms();
	public PlanetTerms neptuneTerms = new PlanetTerms();
		
	/**
	 * Routes one decoded record from the Jupiter resource into jupiterTerms by exact,
	 * case-sensitive name match against the eighteen labels. A name outside that set leaves every
	 * field untouched. The floats are copied into a freshly allocated array, and the count is the
	 * length divided by three. For example, a record named R2 with nine floats sets r2Terms to a
	 * nine-element copy and r2Count to 3. A later record with the same name replaces both the
	 * earlier array and its count.
	 */
	private void storeJupiterTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	// A new array is allocated on every match, so a repeated name never writes into an
        	// array that callers may already hold.
        	jupiterTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.l0Terms, 0, terms.length);
        	// The division is exact because the loader always builds arrays whose length is three
        	// times the group count read from the stream. A zero-length array gives a count of 0.
        	jupiterTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	jupiterTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.l1Terms, 0, terms.length);
        	jupiterTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	jupiterTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.l2Terms, 0, terms.length);
        	jupiterTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	jupiterTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.l3Terms, 0, terms.length);
        	jupiterTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	jupiterTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.l4Terms, 0, terms.length);
        	jupiterTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	jupiterTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.l5Terms, 0, terms.length);
        	jupiterTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	jupiterTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.b0Terms, 0, terms.length);
        	jupiterTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	jupiterTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.b1Terms, 0, terms.length);
        	jupiterTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	jupiterTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.b2Terms, 0, terms.length);
        	jupiterTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	jupiterTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.b3Terms, 0, terms.length);
        	jupiterTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	jupiterTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.b4Terms, 0, terms.length);
        	jupiterTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	jupiterTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.b5Terms, 0, terms.length);
        	jupiterTerms.b5Count = terms.length/3;
        } else if(name.equals("R0")) {
        	jupiterTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.r0Terms, 0, terms.length);
        	jupiterTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	jupiterTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.r1Terms, 0, terms.length);
        	jupiterTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	jupiterTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.r2Terms, 0, terms.length);
        	jupiterTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	jupiterTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.r3Terms, 0, terms.length);
        	jupiterTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	jupiterTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.r4Terms, 0, terms.length);
        	jupiterTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	jupiterTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, jupiterTerms.r5Terms, 0, terms.length);
        	jupiterTerms.r5Count = terms.length/3;
        }
    }
	
	/**
	 * Same name-to-field routing as the Jupiter store, but targeting marsTerms, and called only
	 * for records read from the Mars resource. Each branch sets the array and its count in the
	 * same step, so the pair always describes the same record. Names other than the eighteen
	 * labels are ignored.
	 */
	private void storeMarsTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	marsTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.l0Terms, 0, terms.length);
        	// Example: twelve floats give marsTerms.l0Count = 12 / 3 = 4, so valid group indices
        	// run from 0 to 3.
        	marsTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	marsTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.l1Terms, 0, terms.length);
        	marsTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	marsTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.l2Terms, 0, terms.length);
        	marsTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	marsTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.l3Terms, 0, terms.length);
        	marsTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	marsTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.l4Terms, 0, terms.length);
        	marsTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	marsTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.l5Terms, 0, terms.length);
        	marsTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	marsTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.b0Terms, 0, terms.length);
        	marsTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	marsTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.b1Terms, 0, terms.length);
        	marsTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	marsTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.b2Terms, 0, terms.length);
        	marsTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	marsTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.b3Terms, 0, terms.length);
        	marsTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	marsTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.b4Terms, 0, terms.length);
        	marsTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	marsTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.b5Terms, 0, terms.length);
        	marsTerms.b5Count = terms.length/3;
        } else if(name.equals("R0")) {
        	marsTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.r0Terms, 0, terms.length);
        	marsTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	marsTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.r1Terms, 0, terms.length);
        	marsTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	marsTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.r2Terms, 0, terms.length);
        	marsTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	marsTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.r3Terms, 0, terms.length);
        	marsTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	marsTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.r4Terms, 0, terms.length);
        	marsTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	marsTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, marsTerms.r5Terms, 0, terms.length);
        	marsTerms.r5Count = terms.length/3;
        }
    }
	
	/**
	 * Stores records from the Mercury resource into mercuryTerms, using the same eighteen-label
	 * matching, copying and count rule as the other planet stores. A duplicated label overwrites
	 * the earlier pair, and an unknown label is skipped silently.
	 */
	private void storeMercuryTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	mercuryTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.l0Terms, 0, terms.length);
        	mercuryTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	mercuryTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.l1Terms, 0, terms.length);
        	mercuryTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	mercuryTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.l2Terms, 0, terms.length);
        	mercuryTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	mercuryTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.l3Terms, 0, terms.length);
        	mercuryTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	mercuryTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.l4Terms, 0, terms.length);
        	mercuryTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	mercuryTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.l5Terms, 0, terms.length);
        	mercuryTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	mercuryTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.b0Terms, 0, terms.length);
        	mercuryTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	mercuryTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.b1Terms, 0, terms.length);
        	mercuryTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	mercuryTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.b2Terms, 0, terms.length);
        	mercuryTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	mercuryTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.b3Terms, 0, terms.length);
        	mercuryTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	mercuryTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.b4Terms, 0, terms.length);
        	mercuryTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	mercuryTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.b5Terms, 0, terms.length);
        	mercuryTerms.b5Count = terms.length/3;
        } else if(name.equals("R0")) {
        	mercuryTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.r0Terms, 0, terms.length);
        	mercuryTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	mercuryTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.r1Terms, 0, terms.length);
        	mercuryTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	mercuryTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.r2Terms, 0, terms.length);
        	mercuryTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	mercuryTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.r3Terms, 0, terms.length);
        	mercuryTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	mercuryTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.r4Terms, 0, terms.length);
        	mercuryTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	mercuryTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, mercuryTerms.r5Terms, 0, terms.length);
        	mercuryTerms.r5Count = terms.length/3;
        }
    }
	
	/**
	 * Stores records from the Neptune resource into neptuneTerms. It matches exactly as the other
	 * planet stores do, copies the floats into a new array and sets the count to the number of
	 * three-float groups.
	 */
	private void storeNeptuneTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	neptuneTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.l0Terms, 0, terms.length);
        	neptuneTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	neptuneTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.l1Terms, 0, terms.length);
        	neptuneTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	neptuneTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.l2Terms, 0, terms.length);
        	neptuneTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	neptuneTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.l3Terms, 0, terms.length);
        	neptuneTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	neptuneTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.l4Terms, 0, terms.length);
        	neptuneTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	neptuneTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.l5Terms, 0, terms.length);
        	neptuneTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	neptuneTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.b0Terms, 0, terms.length);
        	neptuneTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	neptuneTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.b1Terms, 0, terms.length);
        	neptuneTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	neptuneTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.b2Terms, 0, terms.length);
        	neptuneTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	neptuneTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.b3Terms, 0, terms.length);
        	neptuneTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	neptuneTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.b4Terms, 0, terms.length);
        	neptuneTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	neptuneTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.b5Terms, 0, terms.length);
        	neptuneTerms.b5Count = terms.length/3;
        } else if(name.equals("R0")) {
        	neptuneTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.r0Terms, 0, terms.length);
        	neptuneTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	neptuneTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.r1Terms, 0, terms.length);
        	neptuneTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	neptuneTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.r2Terms, 0, terms.length);
        	neptuneTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	neptuneTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.r3Terms, 0, terms.length);
        	neptuneTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	neptuneTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.r4Terms, 0, terms.length);
        	neptuneTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	neptuneTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, neptuneTerms.r5Terms, 0, terms.length);
        	neptuneTerms.r5Count = terms.length/3;
        }
    }

	/**
	 * Stores records from the Saturn resource into saturnTerms. The label set, copy step and count
	 * rule are the same as in the other planet stores, and names outside the set fall through
	 * every test without effect.
	 */
	private void storeSaturnTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	saturnTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.l0Terms, 0, terms.length);
        	saturnTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	saturnTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.l1Terms, 0, terms.length);
        	saturnTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	saturnTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.l2Terms, 0, terms.length);
        	saturnTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	saturnTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.l3Terms, 0, terms.length);
        	saturnTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	saturnTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.l4Terms, 0, terms.length);
        	saturnTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	saturnTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.l5Terms, 0, terms.length);
        	saturnTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	saturnTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.b0Terms, 0, terms.length);
        	saturnTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	saturnTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.b1Terms, 0, terms.length);
        	saturnTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	saturnTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.b2Terms, 0, terms.length);
        	saturnTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	saturnTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.b3Terms, 0, terms.length);
        	saturnTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	saturnTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.b4Terms, 0, terms.length);
        	saturnTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	saturnTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.b5Terms, 0, terms.length);
        	saturnTerms.b5Count = terms.length/3;
        } else if(name.equals("R0")) {
        	saturnTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.r0Terms, 0, terms.length);
        	saturnTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	saturnTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.r1Terms, 0, terms.length);
        	saturnTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	saturnTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.r2Terms, 0, terms.length);
        	saturnTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	saturnTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.r3Terms, 0, terms.length);
        	saturnTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	saturnTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.r4Terms, 0, terms.length);
        	saturnTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	saturnTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, saturnTerms.r5Terms, 0, terms.length);
        	saturnTerms.r5Count = terms.length/3;
        }
    }
	
	/**
	 * Routes earth records into earthTerms. Unlike the planet stores it has no B5 branch, matching
	 * the holder, so a B5 record falls through every test and is discarded. A B0 record with at
	 * least one group makes b0Count nonzero, and that is what stops getInstanceWithData from
	 * loading again later.
	 */
	private void storeEarthTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	earthTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.l0Terms, 0, terms.length);
        	earthTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	earthTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.l1Terms, 0, terms.length);
        	earthTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	earthTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.l2Terms, 0, terms.length);
        	earthTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	earthTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.l3Terms, 0, terms.length);
        	earthTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	earthTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.l4Terms, 0, terms.length);
        	earthTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	earthTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.l5Terms, 0, terms.length);
        	earthTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	earthTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.b0Terms, 0, terms.length);
        	// This assignment sets the flag the loading accessor checks. If the earth B0 record
        	// holds zero groups, it leaves the count at 0, and the next getInstanceWithData call
        	// reloads every resource.
        	earthTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	earthTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.b1Terms, 0, terms.length);
        	earthTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	earthTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.b2Terms, 0, terms.length);
        	earthTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	earthTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.b3Terms, 0, terms.length);
        	earthTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	earthTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.b4Terms, 0, terms.length);
        	earthTerms.b4Count = terms.length/3;
        } else if(name.equals("R0")) {
        	earthTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.r0Terms, 0, terms.length);
        	earthTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	earthTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.r1Terms, 0, terms.length);
        	earthTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	earthTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.r2Terms, 0, terms.length);
        	earthTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	earthTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.r3Terms, 0, terms.length);
        	earthTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	earthTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.r4Terms, 0, terms.length);
        	earthTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	earthTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, earthTerms.r5Terms, 0, terms.length);
        	earthTerms.r5Count = terms.length/3;
        }
    }

	/**
	 * Stores records from the Uranus resource into uranusTerms, using the same matching and
	 * copying as the other planet stores. Each matched label replaces its array and sets its count
	 * to length / 3.
	 */
	private void storeUranusTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	uranusTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.l0Terms, 0, terms.length);
        	uranusTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	uranusTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.l1Terms, 0, terms.length);
        	uranusTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	uranusTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.l2Terms, 0, terms.length);
        	uranusTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	uranusTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.l3Terms, 0, terms.length);
        	uranusTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	uranusTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.l4Terms, 0, terms.length);
        	uranusTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	uranusTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.l5Terms, 0, terms.length);
        	uranusTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	uranusTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.b0Terms, 0, terms.length);
        	uranusTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	uranusTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.b1Terms, 0, terms.length);
        	uranusTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	uranusTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.b2Terms, 0, terms.length);
        	uranusTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	uranusTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.b3Terms, 0, terms.length);
        	uranusTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	uranusTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.b4Terms, 0, terms.length);
        	uranusTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	uranusTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.b5Terms, 0, terms.length);
        	uranusTerms.b5Count = terms.length/3;
        }  else if(name.equals("R0")) {
        	uranusTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.r0Terms, 0, terms.length);
        	uranusTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	uranusTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.r1Terms, 0, terms.length);
        	uranusTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	uranusTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.r2Terms, 0, terms.length);
        	uranusTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	uranusTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.r3Terms, 0, terms.length);
        	uranusTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	uranusTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.r4Terms, 0, terms.length);
        	uranusTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	uranusTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, uranusTerms.r5Terms, 0, terms.length);
        	uranusTerms.r5Count = terms.length/3;
        }
    }

	/**
	 * Stores records from the Venus resource into venusTerms. Like the other planet stores it
	 * accepts all eighteen labels, including B5, and ignores any other name.
	 */
	private void storeVenusTerm(String name, float[] terms) {
        if(name.equals("L0")) {
        	venusTerms.l0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.l0Terms, 0, terms.length);
        	venusTerms.l0Count = terms.length/3;
        } else if(name.equals("L1")) {
        	venusTerms.l1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.l1Terms, 0, terms.length);
        	venusTerms.l1Count = terms.length/3;
        } else if(name.equals("L2")) {
        	venusTerms.l2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.l2Terms, 0, terms.length);
        	venusTerms.l2Count = terms.length/3;
        } else if(name.equals("L3")) {
        	venusTerms.l3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.l3Terms, 0, terms.length);
        	venusTerms.l3Count = terms.length/3;
        } else if(name.equals("L4")) {
        	venusTerms.l4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.l4Terms, 0, terms.length);
        	venusTerms.l4Count = terms.length/3;
        } else if(name.equals("L5")) {
        	venusTerms.l5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.l5Terms, 0, terms.length);
        	venusTerms.l5Count = terms.length/3;
        } else if(name.equals("B0")) {
        	venusTerms.b0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.b0Terms, 0, terms.length);
        	venusTerms.b0Count = terms.length/3;
        } else if(name.equals("B1")) {
        	venusTerms.b1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.b1Terms, 0, terms.length);
        	venusTerms.b1Count = terms.length/3;
        } else if(name.equals("B2")) {
        	venusTerms.b2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.b2Terms, 0, terms.length);
        	venusTerms.b2Count = terms.length/3;
        } else if(name.equals("B3")) {
        	venusTerms.b3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.b3Terms, 0, terms.length);
        	venusTerms.b3Count = terms.length/3;
        } else if(name.equals("B4")) {
        	venusTerms.b4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.b4Terms, 0, terms.length);
        	venusTerms.b4Count = terms.length/3;
        } else if(name.equals("B5")) {
        	venusTerms.b5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.b5Terms, 0, terms.length);
        	venusTerms.b5Count = terms.length/3;
        } else if(name.equals("R0")) {
        	venusTerms.r0Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.r0Terms, 0, terms.length);
        	venusTerms.r0Count = terms.length/3;
        } else if(name.equals("R1")) {
        	venusTerms.r1Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.r1Terms, 0, terms.length);
        	venusTerms.r1Count = terms.length/3;
        } else if(name.equals("R2")) {
        	venusTerms.r2Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.r2Terms, 0, terms.length);
        	venusTerms.r2Count = terms.length/3;
        } else if(name.equals("R3")) {
        	venusTerms.r3Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.r3Terms, 0, terms.length);
        	venusTerms.r3Count = terms.length/3;
        } else if(name.equals("R4")) {
        	venusTerms.r4Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.r4Terms, 0, terms.length);
        	venusTerms.r4Count = terms.length/3;
        } else if(name.equals("R5")) {
        	venusTerms.r5Terms = new float[terms.length];
        	System.arraycopy(terms, 0, venusTerms.r5Terms, 0, terms.length);
        	venusTerms.r5Count = terms.length/3;
        }
    }

	/**
	 * Returns the shared object, creating it if needed, without loading any tables. If the loading
	 * accessor has not run yet, every array is null and every count is zero. As a synchronized
	 * static method, it shares the class lock with getInstanceWithData.
	 */
	synchronized public static VsopData getInstance() { 
		if(instance == null) {
			instance = new VsopData();
		}
		return(instance);
	}
	
	/**
	 * Returns the shared object with tables read. Loading runs whenever earthTerms.b0Count is
	 * zero, so it happens on the first call. It is skipped afterwards as long as the earth
	 * resource supplied a B0 record with at least one group. Because the whole method holds the
	 * class lock, a second caller of this accessor waits until loading finishes instead of seeing
	 * half-filled holders.
	 */
	synchronized public static VsopData getInstanceWithData(Context context) { 
		if(instance == null) {
			instance = new VsopData();
		}
		// Also works when getInstance created the object earlier without data, because the test
		// looks at the loaded state rather than at whether the instance exists.
		if(instance.earthTerms.b0Count==0) {
			// A read failure surfaces here as an Error thrown out of loadTables. The instance
			// stays in place with whatever holders were filled before the failure.
			instance.loadTables(context);
		}
		return(instance);
	}
	

    /**
     * Reads all eight raw resources in a fixed order and fills the holders. Each resource is a
     * sequence of records. A record is a string in the DataInputStream UTF format, then a
     * big-endian int giving the group count, then three times that many big-endian floats. A clean
     * end of stream just before a record name finishes that resource. Any other exception,
     * including an end of stream partway through a record, aborts the whole load with an Error.
     */
    private void loadTables(Context context) {
        // The list order only sets the read order. Which holder a record lands in is decided later
        // by the resource id in the switch.
        ArrayList<Integer> resources = new ArrayList<Integer>();
        resources.add(R.raw.vsop_mercury);
        resources.add(R.raw.vsop_venus);
        resources.add(R.raw.vsop_earth);
        resources.add(R.raw.vsop_mars);
        resources.add(R.raw.vsop_jupiter);
        resources.add(R.raw.vsop_saturn);
        resources.add(R.raw.vsop_uranus);
        resources.add(R.raw.vsop_neptune);   
        
        // Each iteration handles one resource from opening to closing. A failure in a later
        // resource therefore leaves the holders from earlier resources already filled.
        for(int resource : resources) {
        	try {
	        	// openRawResource throws Resources.NotFoundException for an unknown id, and the
	        	// catch below handles that as well.
	        	InputStream is = context.getResources().openRawResource(resource);
	        	// DataInputStream supplies the big-endian int, float and UTF readers that the
	        	// record format needs.
	        	DataInputStream dis = new DataInputStream(is);
	
	        	// Runs once per record until the stream ends between records.
	        	while(true) {
	        		String name;
	        		try {
	        			// readUTF first reads a two-byte length, then that many bytes of modified
	        			// UTF-8.
	        			name = dis.readUTF();
	        		} catch(EOFException e) {
	        			// Only an EOFException at this point counts as normal completion. One
	        			// thrown by readInt or readFloat below is not caught here and goes to the
	        			// outer handler.
	        			break;
	        		}
	        		// The int counts groups, not floats: a stored value of 4 yields count 12, and
	        		// twelve floats are read. A negative value makes the array allocation throw,
	        		// and the outer handler turns that into an Error.
	        		int count = 3 * dis.readInt();
	        		// A new array is made for each record, and the store methods copy it again
	        		// into the holder.
	        		float[] terms = new float[count];
	        		// Reads floats in stream order, so group k occupies indices 3k, 3k+1 and 3k+2.
	        		for(int i = 0; i < count; ++i) {
	        			terms[i] = dis.readFloat();
	        		}
	        		
	        		// Dispatch on the resource id. The case labels are the same ids added to the
	        		// list above, so each record reaches exactly one store method.
	        		switch(resource) {
	        			case R.raw.vsop_mercury:
	        				storeMercuryTerm(name, terms);
	        				break;
	        			case R.raw.vsop_venus:
	        				storeVenusTerm(name, terms);
	        				break;
	        			case R.raw.vsop_earth:
	        				// Earth records go to the store method that has no B5 branch.
	        				storeEarthTerm(name, terms);
	        				break;
	        			case R.raw.vsop_mars:
	        				storeMarsTerm(name, terms);
	        				break;
	        			case R.raw.vsop_jupiter:
	        				storeJupiterTerm(name, terms);
	        				break;
	        			case R.raw.vsop_saturn:
	        				storeSaturnTerm(name, terms);
	        				break;
	        			case R.raw.vsop_uranus:
	        				storeUranusTerm(name, terms);
	        				break;
	        			case R.raw.vsop_neptune:
	        				storeNeptuneTerm(name, terms);
	        				break;
	        		}
	        	}
	        	// Closes the wrapper and then the underlying stream once the resource has been
	        	// read to its end.
	        	dis.close();
	        	is.close();
        	}
        	catch(Exception e) {
	        	// Turns any failure in this resource, whether a missing resource, a truncated
	        	// record or a bad length, into an unchecked Error with a fixed message. The Error
	        	// is built from that message alone. It propagates out through getInstanceWithData
	        	// to its caller.
	        	throw new Error("Could not read vsop file");	        		
        	}
        }
    }
}
