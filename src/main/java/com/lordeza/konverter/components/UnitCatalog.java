/*
 * Builds the converter's catalog from literal data. getCategories returns category entries,
 * getUnits returns the units of the requested groups, and findGroupUnits returns the three-way
 * FormulaRule records. Every call constructs new Unit, Category and FormulaRule objects, so
 * callers get fresh mutable instances and nothing is cached or shared between calls. Every flags-1
 * category id except 42 is also a Unit.group key in getUnits, the flags-2 entry 43 matches unit
 * group 43, and the flags-3 category ids equal the FormulaRule ids. Units point at one another
 * through baseUnitId and carry a pair of formula strings in x, and Unit.findGroup searches an
 * array that getUnits returned.
 */
package com.lordeza.konverter.components;

import com.lordeza.konverter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Holds no state of its own. All data lives in the literals inside the three static builders, so
 * calls are independent and their order does not matter.
 */
public final class UnitCatalog {
	/**
	 * One convertible unit. Its constructors are private, so only code in this file can create
	 * units, and getUnits is where all of them are built.
	 */
	public static final class Unit {
		/**
		 * Key that findGroup matches on, that other units name in baseUnitId, and that FormulaRule
		 * fourthUnitId to sixthUnitId refer to. Ids are not contiguous (668, 10001 and 15015 all
		 * occur), and the list order inside a block does not follow them.
		 */
		public int id;

		/**
		 * Number of the getUnits block the unit comes from, and the same number that selects that
		 * block in the filter. For example, units 329 to 336 carry 17 and appear only when 17 is
		 * requested or the filter is null. Numeral-system units get 13 from their constructor
		 * rather than from an argument.
		 */
		public int group;

		/**
		 * Android string resource id for the unit's display name, taken from the generated R
		 * class.
		 */
		public int nameRes;

		/**
		 * Id of another unit in the same block that this unit's formula pair relates it to.
		 * Following these links forms chains that end in a loop of two units pointing at each
		 * other, such as 1 and 2 or 329 and 330. Code walking the links therefore cannot rely on
		 * reaching a unit that names itself.
		 */
		public int baseUnitId;

		/**
		 * Expression in x, or a name after a [func] prefix, that is paired with fromBaseFormula;
		 * in the arithmetic entries the two undo each other. Unit 4 links to unit 3 and holds
		 * x/100 here, so 250 becomes 2.5, and its fromBaseFormula x*100 turns 2.5 back into 250.
		 */
		public String toBaseFormula;
		
		/**
		 * Inverse partner of toBaseFormula. Some entries are their own inverse and repeat the same
		 * string in both fields, such as 100/x in the fuel block (5 gives 20, and 20 gives 5
		 * again) or 299792458/x for unit 113.
		 */
		public String fromBaseFormula;

		/**
		 * Secondary ordering number. Most units use 1, and where a block sets other values they
		 * can repeat (several volume units share 13), so it cannot serve as a key. The
		 * numeral-system constructor always sets 1.
		 */
		public int order;

		/**
		 * Set only by the numeral-system constructor and null for every other unit, so a null
		 * check is needed before use. It lists the characters a value in that system may contain,
		 * for example "01" for unit 261.
		 */
		public String symbols;

		/**
		 * Main constructor, used by every ordinary entry. It validates nothing: group, baseUnitId,
		 * the formulas and order are stored exactly as given, so a baseUnitId naming a unit in
		 * another block would be accepted.
		 */
		private Unit(int id, int group, int nameRes, int baseUnitId,
				String toBaseFormula, String fromBaseFormula, int order) {
			super();
			this.id = id;
			this.group = group;
			this.nameRes = nameRes;
			this.baseUnitId = baseUnitId;
			this.toBaseFormula = toBaseFormula;
			this.fromBaseFormula = fromBaseFormula;
			this.order = order;
		}

		// numeral systems (group 13) keep their allowed digits in symbols
		private Unit(int id, int nameRes, int baseUnitId,
				String toBaseFormula, String fromBaseFormula, String symbols) {
			// Delegates with group 13 and order 1, so the numeral entries in getUnits never pass
			// either value.
			this(id, 13, nameRes, baseUnitId,
					toBaseFormula, fromBaseFormula, 1);
			// Set after delegation because this() must be the first statement and the
			// seven-argument constructor has no symbols parameter.
			this.symbols = symbols;
		}

		/**
		 * Linear scan that returns the group of the first unit whose id matches, or -1 when none
		 * matches, including for an empty array. The answer depends on the array passed in: with
		 * units from getUnits(new int[]{17}), id 329 gives 17 but id 1 gives -1, because group 1
		 * was never built. A null array or a null element throws NullPointerException.
		 */
		public static int findGroup(int id, Unit[] units) {
			// Scans in array order, so if two units ever shared an id, the one appearing earlier
			// would decide the result.
			for (Unit unit : units) {
				if (unit.id == id) {
					return unit.group;
				}
			}
			// No group number in this catalog is negative, so -1 cannot be confused with a real
			// group.
			return -1;
		}
	}
	/**
	 * Node of the category tree. A parentId of 0 marks a top-level entry, and any other value
	 * names another Category id, as in the subtree rooted at 70.
	 */
	public static final class Category {
		/**
		 * Top-level ids double as unit group numbers (flags 1 and 2) or as FormulaRule ids (flags
		 * 3). The nested ids 100 to 1523 only identify positions in the tree.
		 */
		public int id;

		/**
		 * 0 for every top-level entry. In the nested block each parent appears earlier in the list
		 * than its children, and 70 itself is built only by the top-level flags-4 block.
		 */
		public int parentId;

		/**
		 * Display-name resource. The same resource repeats across siblings under different parents
		 * (odejda_myjskie sits under 110, 120, 210 and more), so the id, not the name, tells
		 * entries apart.
		 */
		public int nameRes;

		/**
		 * Extra-text resource, or 0 when there is none. Entries built through the marker or short
		 * constructors always get 0, and entries 700 and 800 pass 0 explicitly.
		 */
		public int infoRes;

		/**
		 * Layout resource, or 0. In the nested list every entry with a non-zero layoutRes has no
		 * children, and every entry with 0 has at least one, so in this data the value separates
		 * leaves from branches.
		 */
		public int layoutRes;

		/**
		 * Relative asset path. Nested entries use a clothes/ prefix, and several entries share one
		 * image, such as clothes/adidas.png.
		 */
		public String iconPath;

		/**
		 * Kind marker that equals the getCategories filter value selecting the entry: 1 for the
		 * general list, 2 for entry 43, 3 for entries 46 to 52, which have FormulaRule records,
		 * and 4 for 70 and all of its descendants.
		 */
		public int flags;

		/**
		 * Constructor that all other Category constructors end up calling. Its parameter order
		 * puts flags before parentId and nameRes before infoRes, which differs from the order the
		 * fields are declared in.
		 */
		private Category(int id, int flags, int parentId, int nameRes, int infoRes,
				int layoutRes, String iconPath) {
			super();
			this.id = id;
			this.flags = flags;
			this.nameRes = nameRes;
			this.infoRes = infoRes;
			this.iconPath = iconPath;
			this.parentId = parentId;
			this.layoutRes = layoutRes;
		}

		/**
		 * Leaf constructor. It sets flags to 4, the value the nested tree uses, and is the only
		 * form that takes non-zero infoRes and layoutRes.
		 */
		Category(int id, int parentId, int nameRes, int infoRes,
				int layoutRes, String iconPath) {
			this(id, 4, parentId, nameRes, infoRes, layoutRes, iconPath);
		}

		/**
		 * Form without info text or layout. Both become 0, which in this data marks a branch or a
		 * plain top-level item.
		 */
		private Category(int id, int flags, int parentId, int nameRes,
				String iconPath) {
			this(id, flags, parentId, nameRes, 0, 0, iconPath);
		}

		/**
		 * Top-level form with parentId forced to 0. It is used for entries 43, 46 to 49, 52 and
		 * 70, whose second argument is the flags value.
		 */
		private Category(int id, int flags, int nameRes, String iconPath) {
			this(id, flags, 0, nameRes, iconPath);
		}

		/**
		 * Branch constructor for nested entries. Without the char, its parameter list would be
		 * (int, int, int, String), identical to the private top-level form above, so the extra
		 * parameter serves only to select this overload. Callers pass '\0', and its value is not
		 * stored. Flags are set to 4.
		 */
		Category(int id, int parentId, int nameRes, String iconPath, char marker) {
			this(id, 4, parentId, nameRes, iconPath);
		}

		/**
		 * Shortest form, used by the general measurement categories: flags 1 and parentId 0.
		 */
		private Category(int id, int nameRes, String iconPath) {
			this(id, 1, nameRes, iconPath);
		}
	}

	/**
	 * Record tying three quantities together so that each formula gives one of them from the other
	 * two. In every record findGroupUnits builds, firstUnitId to thirdUnitId hold Unit.group
	 * numbers, and fourthUnitId to sixthUnitId hold a unit id inside the matching group. For
	 * example, rule 48 pairs group 1 with unit 5, group 2 with unit 60, and group 10 with unit
	 * 209.
	 */
	public static final class FormulaRule {
		/**
		 * Equals the id of a flags-3 Category (46, 47, 48, 49 or 52), which is how a record lines
		 * up with its category entry.
		 */
		public int id;

		/**
		 * Group number of the quantity paired with firstFormula, for example 36 in rule 49.
		 */
		public int firstUnitId;

		/**
		 * Group number of the quantity paired with secondFormula; in rule 52 it is 51, with unit
		 * 12005 held in fifthUnitId.
		 */
		public int secondUnitId;

		/**
		 * Group number of the quantity paired with thirdFormula. Rules 49 and 52 both use 50 here
		 * with unit 11005, so one quantity can belong to several records.
		 */
		public int thirdUnitId;
		
		/**
		 * Unit id from firstUnitId's group that the first quantity is tied to, such as 620 in
		 * group 36 for rule 49.
		 */
		public int fourthUnitId;

		/**
		 * Unit id from secondUnitId's group, such as 60 in group 2 for rule 48.
		 */
		public int fifthUnitId;

		/**
		 * Unit id from thirdUnitId's group, such as 403 in group 26 for rule 46.
		 */
		public int sixthUnitId;

		/**
		 * Expression over x1, x2 and x3 that never mentions x1. In rule 48, x2*x3 with x2 = 2 and
		 * x3 = 50 gives 100.
		 */
		public String firstFormula;

		/**
		 * Never mentions x2. In rule 48, x1/x3 with x1 = 100 and x3 = 50 gives 2, which undoes the
		 * first formula's example.
		 */
		public String secondFormula;

		/**
		 * Never mentions x3. In rule 47, 100*x2/x1 with x2 = 6 and x1 = 100 gives 6, and that
		 * rule's first formula x2*100/x3 with x2 = 6 and x3 = 6 gives back x1 = 100.
		 */
		public String thirdFormula;

		/**
		 * Arguments arrive as three (group, unit, formula) triples, so the parameter order
		 * interleaves first with fourth, second with fifth, and third with sixth. Writing a new
		 * rule in field order would pair a group with the wrong unit.
		 */
		private FormulaRule(int id, int firstUnitId, int fourthUnitId,
				String firstFormula, int secondUnitId, int fifthUnitId,
				String secondFormula, int thirdUnitId, int sixthUnitId,
				String thirdFormula) {
			super();
			this.id = id;
			this.firstUnitId = firstUnitId;
			this.secondUnitId = secondUnitId;
			this.thirdUnitId = thirdUnitId;
			this.fourthUnitId = fourthUnitId;
			this.fifthUnitId = fifthUnitId;
			this.sixthUnitId = sixthUnitId;
			this.firstFormula = firstFormula;
			this.secondFormula = secondFormula;
			this.thirdFormula = thirdFormula;
		}
	}

	/**
	 * Returns categories selected by flags value and by parentId mode. A null categories array
	 * disables flags filtering, and an empty one matches no flags. parentId 0 yields only
	 * top-level blocks, -1 yields top-level blocks plus the whole nested block, and any other
	 * value yields only the nested block. Blocks are appended in a fixed order, and every call
	 * builds new objects.
	 */
	public static Category[] getCategories(int[] categories, int parentId) {
		// null stands for "no filter" and is tested before each contains call, so a null array
		// never reaches the set.
		final HashSet<Integer> filter;
		if (categories != null) {
			// Sized from the array length. Duplicates collapse, so {1, 1} behaves like {1}, and
			// values that no block uses, such as 7, simply select nothing.
			filter = new HashSet<Integer>(categories.length);
			for (int c : categories) {
				filter.add(c);
			}
		} else {
			filter = null;
		}
		// Collects blocks in the order of the checks below, so top-level lists always come before
		// nested entries.
		List<Category> result = new ArrayList<Category>();
		// Only parentId 0 or -1 reaches the top-level lists. For example, getCategories(new
		// int[]{1}, 0) returns exactly the 44 entries of this block, because the nested block
		// needs 4 in the filter or parentId -1.
		if ((filter == null || filter.contains(1)) && (parentId == 0 || parentId == - 1)) {
			// Each entry uses the three-argument constructor, giving flags 1 and parentId 0. The
			// ids skip numbers such as 15, 16 and 18, and 42 is the only one here with no unit
			// block in getUnits.
			result.addAll(Arrays.asList(
					new Category(1, R.string.dlina, "length.png"),
					new Category(2, R.string.vremja, "times.png"),
					new Category(3, R.string.chastota, "chastota.png"), 
					new Category(4, R.string.davlenie, "davlenie.png"),
					new Category(5, R.string.massa, "massa.png"), 
					new Category(6, R.string.sila, "sila.png"), 
					new Category(7, R.string.obhhjem, "obem.png"), 
					new Category(8, R.string.ehnergija, "energy.png"), 
					new Category(9, R.string.plojshadjh, "ploshad.png"), 
					new Category(10, R.string.skorostjh, "speed.png"), 
					new Category(11, R.string.ehlektricheskiy_tok, "elektro.png"),
					new Category(12, R.string.khranenie_dannihkh, "hrandan.png"), 
					new Category(13, R.string.chisla, "number.png"), 
					new Category(14, R.string.mojshnostjh, "moshnost.png"),
					new Category(17, R.string.temperatura, "thermometer.png"),
					new Category(19, R.string.uglovihe_velichinih, "ygol.png"),
					new Category(20, R.string.skorostjh_potoka_obhhjemnaja, "skorost-potok-obem.png"),
					new Category(21, R.string.sila_sveta, "silasveta.png"),
					new Category(22, R.string.osvejshjennostjh, "osveshennost.png"),
					new Category(23, R.string.jarkostjh, "brightness.png"),
					new Category(24, R.string.raskhod_topliva, "toplivo.png"),
					new Category(26, R.string.skorostjh_peredachi_dannihkh, "speedtransferdate.png"),
					new Category(28, R.string.skorostjh_potoka_massovaja, "skorost-potok-mass.png"),
					new Category(29, R.string.radioaktivnostjh, "radioactive.png"),
					new Category(30, R.string.radiacija, "radiacia.png"),
					new Category(31, R.string.plotnostjh, "density.png"),
					new Category(32, R.string.induktivnostjh, "inductance.png"),
					new Category(33, R.string.uskorenie, "yskor.png"),
					new Category(34, R.string.moljarnaja_massa, "molekyl.png"),
					new Category(35, R.string.kolichestvo_vejshestva, "veshestvo.png"),
					new Category(36, R.string.ehlektricheskoe_soprotivlenie, "soprotivlen.png"),
					new Category(37, R.string.udeljhnoe_ehlektricheskoe_soprotivlenie, "ysoprotivlen.png"),
					new Category(38, R.string.urovenjh_zvuka, "sound.png"),
					new Category(39, R.string.uglovoe_uskorenie, "yglovdvijenie.png"),
					new Category(40, R.string.metricheskie_prefiksih, "metrics.png"),
					new Category(41, R.string.ehlektricheskaja_emkostjh, "el_emkost.png"),
					new Category(42, R.string.money, "money.png"),
					new Category(44, R.string.temp_sgoranija, "temp_sgoranija.png"),
					new Category(45, R.string.krut_moment, "krut_moment.png"),
					new Category(50, R.string.naprjazhenie, "naprjazhenie.png"),
					new Category(51, R.string.jelektricheskij_zarjad, "jelektricheskij_zarjad.png"),
					new Category(53, R.string.kinematicheskaja_vjazkost, "kinematicheskaja_vjazkost.png"),
					new Category(54, R.string.dinamicheskaja_vjazkost, "dinamicheskaja_vjazkost.png"),
					new Category(55, R.string.skorost_vrashhenija, "skorost_vrashhenija.png")
					));
		}
		// Flags-2 block holding entry 43 alone; its units are group 43 in getUnits.
		if ((filter == null || filter.contains(2)) && (parentId == 0 || parentId == - 1)) {
			result.addAll(Arrays.asList(
					new Category(43, 2, R.string.cooking, "cooking.png")
					));
		}
		// Flags-3 entries. Each id matches a FormulaRule id in findGroupUnits, and none is a group
		// number in getUnits. The quantities their rules name, such as groups 1, 2 and 10 for rule
		// 48, come from other blocks.
		if ((filter == null || filter.contains(3)) && (parentId == 0 || parentId == - 1)) {
			result.addAll(Arrays.asList(
					new Category(46, 3, R.string.skorost_skachivania, "speeddownload.png"),
					new Category(47, 3, R.string.toplivo_na_rasstoyanie, "toplivo_na_rasstoyanie.png"),
					new Category(48, 3, R.string.skorost_peremeshenia, "skorost_peremeshenia.png"),
					new Category(49, 3, R.string.zakon_oma, "zakon_oma.png"),
					new Category(52, 3, R.string.jomkost_akkumuljatorov, "jomkost_akkumuljatorov.png")
					));
		}
		// Root of the nested tree. It is built only here, so it appears with parentId 0 or -1 but
		// not with other values such as 70 or 100.
		if ((filter == null || filter.contains(4)) && (parentId == 0 || parentId == - 1)) {
			result.addAll(Arrays.asList(
					new Category(70, 4, R.string.odejda, "odejda.png")
					));
		}
		// Because && binds tighter than ||, this reads ((no filter or flags 4 allowed) and
		// parentId != 0) or parentId == -1. So parentId 70 with filter {4} or null returns this
		// whole block, parentId -1 returns it even when the filter lacks 4, and parentId 0 never
		// does. The block is not narrowed to children of parentId: parentId 100 still returns the
		// entries under 200 and 1500.
		if ((filter == null || filter.contains(4)) && parentId != 0 || parentId == - 1) {
			// Branches use the '\0' marker constructor and leaves use the six-argument one; each
			// branch precedes its children. The same info and layout pair is reused under several
			// parents, for example the podrostk_m layout under 120, 220, 320 and 1500.
			result.addAll(Arrays.asList(
					new Category(100, 70, R.string.odejda_palto_i_kurtki, "clothes/palto_i_kurtki.png", '\0'),
					new Category(110, 100, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(111, 110, R.string.odejda_myjskie,  R.string.odejda_info_palto_i_kyrtki, R.layout.inflate_clothes_palto_i_kyrtki_m, "clothes/palto_i_kyrtki_m.png"),
					new Category(112, 110, R.string.odejda_jenskie, R.string.odejda_info_palto_i_kyrtki, R.layout.inflate_clothes_palto_i_kyrtki_j, "clothes/palto_i_kyrtki_j.png"),
					new Category(120, 100, R.string.odejda_adidas, "clothes/adidas.png", '\0'),
					new Category(121, 120, R.string.odejda_myjskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_m, "clothes/palto_i_kyrtki_m.png"),
					new Category(122, 120, R.string.odejda_jenskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_j, "clothes/palto_i_kyrtki_j.png"),
					new Category(123, 120, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
					new Category(124, 120, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
					new Category(125, 120, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),
										
					new Category(200, 70, R.string.odejda_futbolki_i_pr, "clothes/futbolki_i_pr.png", '\0'),
					new Category(210, 200, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(211, 210,  R.string.odejda_myjskie,  R.string.odejda_futbolki_i_pr, R.layout.inflate_clothes_futbolki_m, "clothes/futbolki_m.png"),
					new Category(212, 210,  R.string.odejda_jenskie, R.string.odejda_futbolki_i_pr, R.layout.inflate_clothes_futbolki_j, "clothes/futbolki_j.png"),
					new Category(220, 200, R.string.odejda_adidas, "clothes/adidas.png", '\0'),
					new Category(221, 220, R.string.odejda_myjskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_m, "clothes/futbolki_m.png"),
					new Category(222, 220, R.string.odejda_jenskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_j, "clothes/futbolki_j.png"),
					new Category(223, 220, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
					new Category(224, 220, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
					new Category(225, 220, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),			
					
					new Category(300, 70, R.string.odejda_brjuki_shtany_i_shorty, "clothes/brjuki_shtany_i_shorty.png", '\0'),
					new Category(310, 300, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(311, 310,  R.string.odejda_myjskie, R.string.odejda_info_bruki, R.layout.inflate_clothes_bruki_m, "clothes/bruki_m.png"),
					new Category(312, 310,  R.string.odejda_jenskie,R.string.odejda_info_bruki,  R.layout.inflate_clothes_bruki_j, "clothes/bruki_j.png"),
					new Category(320, 300, R.string.odejda_adidas, "clothes/adidas.png", '\0'),
					new Category(321, 320, R.string.odejda_myjskie, R.string.odejda_info_bruki_shorty_nijnee_adidas, R.layout.inflate_clothes_bruki_adidas_m, "clothes/bruki_m.png"),
					new Category(322, 320, R.string.odejda_jenskie, R.string.odejda_info_bruki_shorty_adidas, R.layout.inflate_clothes_bruki_adidas_j, "clothes/bruki_j.png"),
					new Category(323, 320, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
					new Category(324, 320, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
					new Category(325, 320, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),			

					new Category(400, 70, R.string.odejda_sorochki_i_rubashki, "clothes/sorochki_i_rubashki.png", '\0'),
					new Category(410, 400, R.string.odejda_myjskie,  R.string.odejda_sorochki_i_rubashki, R.layout.inflate_clothes_sorochki_rubashka_m, "clothes/sorochki_rubashka_m.png"),
					new Category(420, 400, R.string.odejda_jenskie,  R.string.odejda_sorochki_i_rubashki, R.layout.inflate_clothes_sorochki_rubashka_j, "clothes/sorochki_rubashka_j.png"),
		
					new Category(500, 70, R.string.odejda_dzhinsy, "clothes/dzhinsy.png", '\0'),
					new Category(510, 500, R.string.odejda_myjskie, R.string.odejda_dzhinsy, R.layout.inflate_clothes_jinsy_m, "clothes/jinsy_m.png"),
					new Category(520, 500, R.string.odejda_jenskie, R.string.odejda_dzhinsy, R.layout.inflate_clothes_jinsy_j, "clothes/jinsy_j.png"),
					
					new Category(600, 70, R.string.odejda_kostjumy_pidzhaki_i_zhakety, "clothes/kostjumy_pidzhaki_i_zhakety.png", '\0'),
					new Category(610, 600, R.string.odejda_myjskie, R.string.odejda_info_kostum_pijack, R.layout.inflate_clothes_kostum_pidjack_m, "clothes/kostum_pidjack_m.png"),
					new Category(620, 600, R.string.odejda_jenskie, R.string.odejda_info_kostum_jakety, R.layout.inflate_clothes_kostum_jakety_j, "clothes/kostum_jakety_j.png"),
					
					new Category(700, 70, R.string.odejda_jubki, 0,  R.layout.inflate_clothes_ubki_j, "clothes/ubki_j.png"),
					new Category(800, 70, R.string.odejda_platja, 0,  R.layout.inflate_clothes_platie_j, "clothes/platie_j.png"),
					
					new Category(900, 70, R.string.odejda_nizhnee_bele_plavki_i_kupalniki, "clothes/nizhnee_bele_plavki_i_kupalniki.png", '\0'),
					new Category(910, 900, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(911, 910, R.string.odejda_myjskie, R.string.odejda_info_nijnee_belie, R.layout.inflate_clothes_nijnee_m, "clothes/nijnee_m.png"),
					new Category(912, 910, R.string.odejda_jenskie, R.string.odejda_info_belie_i_kupalnik, R.layout.inflate_clothes_nijnee_j, "clothes/nijnee_j.png"),
					new Category(920, 900, R.string.odejda_adidas, "clothes/adidas.png", '\0'),
					new Category(921, 920, R.string.odejda_myjskie, R.string.odejda_info_bruki_shorty_nijnee_adidas, R.layout.inflate_clothes_bruki_adidas_m, "clothes/bruki_m.png"),
					new Category(922, 920, R.string.odejda_myjskie, R.string.odejda_info_plavki_adidas, R.layout.inflate_clothes_plavki_adidas_m, "clothes/nijnee_m.png"),
					new Category(923, 920, R.string.odejda_jenskie, R.string.odejda_info_belie_i_kupalnik_adidas, R.layout.inflate_clothes_nijnee_adidas_j, "clothes/nijnee_j.png"),
										
					new Category(1000, 70, R.string.odejda_noski_i_getry, "clothes/noski_i_getry.png", '\0'),
					new Category(1010, 1000, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(1011, 1010, R.string.odejda_myjskie, R.string.odejda_info_noski, R.layout.inflate_clothes_noski_m, "clothes/noski_m.png"),
					new Category(1012, 1010, R.string.odejda_jenskie, R.string.odejda_info_noski, R.layout.inflate_clothes_noski_j, "clothes/noski_j.png"),
					new Category(1020, 1000, R.string.odejda_adidas, R.string.odejda_noski_i_getry, R.layout.inflate_clothes_noski_adidas, "clothes/noski.png"),
					
					new Category(1100, 70, R.string.odejda_obuv, "clothes/obuv.png", '\0'),
					new Category(1110, 1100, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(1111, 1110, R.string.odejda_myjskie, R.string.odejda_info_obyv, R.layout.inflate_clothes_obyv_m, "clothes/obyv_m.png"),
					new Category(1112, 1110, R.string.odejda_jenskie, R.string.odejda_info_obyv, R.layout.inflate_clothes_obyv_j, "clothes/obyv_j.png"),
					new Category(1113, 1110, R.string.odejda_detskie, R.string.odejda_info_obyv, R.layout.inflate_clothes_obyv_d, "clothes/obyv_d.png"),
					new Category(1120, 1100, R.string.odejda_adidas, "clothes/adidas.png", '\0'),
					new Category(1121, 1120, R.string.odejda_myjskie_jenskie, R.string.odejda_info_obyv_adidas, R.layout.inflate_clothes_obyv_adidas, "clothes/obyv_m.png"),
					new Category(1122, 1120, R.string.odejda_detskie, R.string.odejda_info_obyv_adidas, R.layout.inflate_clothes_obyv_adidas_d, "clothes/obyv_d.png"),
										
					new Category(1200, 70, R.string.odejda_shapki_i_kepki, "clothes/shapki_i_kepki.png", '\0'),
					new Category(1210, 1200, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(1211, 1210, R.string.odejda_myjskie, R.string.odejda_info_shapki , R.layout.inflate_clothes_shapki_m, "clothes/shapki_m.png"),
					new Category(1212, 1210, R.string.odejda_jenskie, R.string.odejda_info_shapki, R.layout.inflate_clothes_shapki_j, "clothes/shapki_j.png"),
					new Category(1220, 1200, R.string.odejda_adidas, R.string.odejda_shapki_i_kepki, R.layout.inflate_clothes_shapki_adidas, "clothes/shapki_m.png"),
					
					new Category(1300, 70, R.string.odejda_perchatki, "clothes/perchatki.png", '\0'),
					new Category(1310, 1300, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(1311, 1310, R.string.odejda_myjskie, R.string.odejda_perchatki, R.layout.inflate_clothes_perchatki_m, "clothes/perchatki_m.png"),
					new Category(1312, 1310, R.string.odejda_jenskie, R.string.odejda_perchatki, R.layout.inflate_clothes_perchatki_j, "clothes/perchatki_j.png"),
					new Category(1320, 1300, R.string.odejda_adidas, R.string.odejda_perchatki, R.layout.inflate_clothes_perchatki_simple_adidas, "clothes/perchatki_m.png"),
					
					new Category(1400, 70, R.string.odejda_remni, "clothes/remni.png", '\0'),
					new Category(1410, 1400, R.string.odejda_osnovnue, "clothes/osnovnoe.png", '\0'),
					new Category(1411, 1410, R.string.odejda_myjskie, R.string.odejda_remni, R.layout.inflate_clothes_remni_m, "clothes/remni_m.png"),
					new Category(1412, 1410, R.string.odejda_jenskie, R.string.odejda_remni, R.layout.inflate_clothes_remni_j, "clothes/remni_j.png"),
					new Category(1420, 1400, R.string.odejda_adidas, R.string.odejda_remni, R.layout.inflate_clothes_remni_adidas, "clothes/remni_m.png"),
					
					new Category(1500, 70, R.string.odejda_deti_do_16_let, "clothes/odejda_d.png", '\0'),
					new Category(1521, 1500, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
					new Category(1522, 1500, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
					new Category(1523, 1500, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png")
					));
		}		

		// toArray with a zero-length array lets the list size the result, so when no block matched
		// the caller gets an empty array, never null.
		return result.toArray(new Category[0]);
	}

	/**
	 * Returns a new array holding the five FormulaRule records, one per flags-3 category. The
	 * records are created on each call, and the ArrayList only carries them back into an array, so
	 * changes a caller makes to the returned objects do not reach later calls.
	 */
	public static FormulaRule[] findGroupUnits() {
		// Formulas within a record agree with one another. In rule 49 with x2 = 2 and x3 = 10, x1
		// = x3/x2 gives 5, and x3 = x2*x1 gives 10 again. Rule 52 follows the same pattern with
		// x3*x2, x1/x3 and x1/x2.
		return new ArrayList<FormulaRule>(Arrays.asList(
				new FormulaRule(46, 2, 58, "x2/x3", 12, 254, "x1*x3", 26, 403, "x2/x1"),
				new FormulaRule(47, 1, 5, "x2*100/x3", 7, 162, "x1*x3/100", 24, 383, "100*x2/x1"),
				new FormulaRule(48, 1, 5, "x2*x3", 2, 60, "x1/x3", 10, 209, "x1/x2"),
				new FormulaRule(49, 36, 620, "x3/x2", 11, 242, "x3/x1", 50, 11005, "x2*x1"),
				new FormulaRule(52, 8, 180, "x3*x2", 51, 12005, "x1/x3", 50, 11005, "x1/x2")
				)).toArray(new FormulaRule[0]);
	}

	/**
	 * Builds the units of the requested groups in a fixed block order. With categories null, every
	 * block is added; otherwise only blocks whose group number is in the set, and the labelled
	 * block collect is left early once the number of blocks added reaches the set size. Within a
	 * block, result order follows the literal order, not id or order.
	 */
	public static Unit[] getUnits(int[] categories) {
		// Same null-means-everything convention as getCategories, but here the numbers are unit
		// group keys rather than category flags.
		final HashSet<Integer> filter;
		if (categories != null) {
			// Duplicates collapse, which matters for the early exit because filter.size() counts
			// distinct groups: {17, 17} stops after one block instead of waiting for a second.
			filter = new HashSet<Integer>(categories.length);
			for (int c : categories) {
				filter.add(c);
			}
		} else {
			filter = null;
		}
		// Every block appends with addAll, so units from earlier blocks stay ahead of later ones.
		List<Unit> result = new ArrayList<Unit>();
		// stops as soon as every requested category has been added
		collect: {
			// Counts blocks taken under a non-null filter. It needs no initializer because both
			// branches of the following if assign it, which satisfies definite assignment before
			// the later found++ calls.
			int found;
			// Group 1 is handled apart because the count starts here: skipping it sets found to 0,
			// and taking it sets found to 1 after the size check. An empty filter lands in this
			// branch and then matches no later block.
			if (filter != null && !filter.contains(1)) {
				found = 0;
			} else {
				// Applying fromBaseFormula along the links from unit 5 down to unit 1 multiplies
				// by 1000, 100, 10 and 1000, so 1 becomes 1000000000. Units 1 and 2 point at each
				// other, which closes the chain.
				result.addAll(Arrays.asList(
						new Unit(1, 1, R.string.dlina_mikrometr_m, 2, "x*1000", "x/1000", 1),
						new Unit(2, 1, R.string.dlina_millimetr, 1, "x/1000", "x*1000", 1),
						new Unit(3, 1, R.string.dlina_santimetr, 2, "x/10", "x*10", 1),
						new Unit(4, 1, R.string.dlina_metr, 3, "x/100", "x*100", 1),
						new Unit(5, 1, R.string.dlina_kilometr, 4, "x/1000", "x*1000", 1),
						new Unit(6, 1, R.string.dlina_djuym, 3, "x/2.54", "x*2.54", 1),
						new Unit(7, 1, R.string.dlina_fut, 6, "x/12", "x*12", 1),
						new Unit(8, 1, R.string.dlina_jard, 7, "x/3", "x*3", 1),
						new Unit(9, 1, R.string.dlina_milja_mezhdunarodnaja, 5, "x/1.609344", "x*1.609344", 1),
						new Unit(10, 1, R.string.dlina_arshin, 3, "x/71.12", "x*71.12", 1),
						new Unit(11, 1, R.string.dlina_sazhenjh, 4, "x/2.1336", "x*2.1336", 1),
						new Unit(12, 1, R.string.dlina_versta, 4, "x/1066.8", "x*1066.8", 1),
						new Unit(13, 1, R.string.dlina_svetovoy_god, 4, "x/9460730472580800", "x*9460730472580800", 1),
						new Unit(14, 1, R.string.dlina_decimetr, 3, "x/10", "x*10", 1),
						new Unit(15, 1, R.string.dlina_angstrem, 4, "x*10000000000", "x/10000000000", 1),
						new Unit(16, 1, R.string.dlina_lokotjh_drevnevostochnihy, 3, "x/45", "x*45", 1),
						new Unit(17, 1, R.string.dlina_vershok, 3, "x/4.445", "x*4.445", 1),
						new Unit(18, 1, R.string.dlina_junit, 2, "x/44.45", "x*44.45", 1),
						new Unit(19, 1, R.string.dlina_ljhje_sukhoputnoe, 4, "x/4445", "x*4445", 1),
						new Unit(20, 1, R.string.dlina_pjadjh, 2, "x/177.8", "x*177.8", 1),
						new Unit(21, 1, R.string.dlina_furlong, 4, "x/201.16", "x*201.16", 1),
						new Unit(22, 1, R.string.dlina_parsek, 4, "x/30856775814913672.78914", "x*30856775814913672.78914", 1),
						new Unit(23, 1, R.string.dlina_astronomicheskaja_edinica, 4, "x/149597870700", "x*149597870700", 1),
						new Unit(24, 1, R.string.dlina_morskaja_milja_brit, 4, "x/1853.184", "x*1853.184", 1),
						new Unit(25, 1, R.string.dlina_morskaja_milja_mezhdunarodnaja, 4, "x/1852", "x*1852", 1),
						new Unit(26, 1, R.string.dlina_atomnaja_edinica, 29, "x", "x", 1),
						new Unit(27, 1, R.string.dlina_kalibr, 3, "x/0.0254", "x*0.0254", 1),
						new Unit(28, 1, R.string.dlina_klassicheskiy_radius_ehlektrona, 4, "x/0.0000000000000281794", "x*0.0000000000000281794", 1),
						new Unit(29, 1, R.string.dlina_borovskiy_radius, 4, "x/0.0000000000529177249", "x*0.0000000000529177249", 1),
						new Unit(30, 1, R.string.dlina_ehkvatorialjhnihy_radius_zemli, 5, "x/6378.16", "x*6378.16", 1),
						new Unit(31, 1, R.string.dlina_poljarnihy_radius_zemli, 5, "x/6356.777", "x*6356.777", 1),
						new Unit(32, 1, R.string.dlina_rasstojanie_ot_zemli_do_solnca, 4, "x/149597870700", "x*149597870700", 1),
						new Unit(33, 1, R.string.dlina_radius_solnca, 5, "x/6955100", "x*6955100", 1),
						new Unit(34, 1, R.string.dlina_plankovskaja_dlina, 54, "x*61879273537330000000000", "x/61879273537330000000000", 1),
						new Unit(35, 1, R.string.dlina_khend, 3, "x/10.16", "x*10.16", 1),
						new Unit(36, 1, R.string.dlina_palec, 3, "x/1.928", "x*1.928", 1),
						new Unit(37, 1, R.string.dlina_ladonjh_brit, 3, "x/7.62", "x*7.62", 1),
						new Unit(38, 1, R.string.dlina_lokotjh_shvedskiy, 3, "x/69.44", "x*69.44", 1),
						new Unit(39, 1, R.string.dlina_ken_jap, 4, "x/1.818", "x*1.818", 1),
						new Unit(40, 1, R.string.dlina_santidjuym, 2, "x/0.254", "x*0.254", 1),
						new Unit(41, 1, R.string.dlina_morskaja_sazhenjh, 4, "x/1.8288", "x*1.8288", 1),
						new Unit(42, 1, R.string.dlina_tipografskiy_punkt, 2, "x/0.3759", "x*0.3759", 1),
						new Unit(43, 1, R.string.dlina_djuym_ssha_geodezicheskiy, 4, "x/0.025400050", "x*0.025400050", 1),
						new Unit(44, 1, R.string.dlina_fut_ssha_geodezicheskiy, 4, "x*3.280833333333", "x/3.280833333333", 1),
						new Unit(45, 1, R.string.dlina_sazhenjh_ssha_geodezicheskaja, 4, "x/1.829", "x*1.829", 1),
						new Unit(46, 1, R.string.dlina_rod_ssha_geodezicheskiy, 4, "x/5.029210058", "x*5.029210058", 1),
						new Unit(47, 1, R.string.dlina_rod, 4, "x/5.0292", "x*5.0292", 1),
						new Unit(48, 1, R.string.dlina_cheyn_ssha_geodezicheskiy, 4, "x/20.116840234", "x*20.116840234", 1),
						new Unit(49, 1, R.string.dlina_farlong_ssha_geodezicheskiy, 4, "x/201.1684", "x*201.1684", 1),
						new Unit(50, 1, R.string.dlina_milja_ssha_geodezicheskaja, 4, "x/1609.35", "x*1609.35", 1),
						new Unit(51, 1, R.string.dlina_morskaja_liga_brit, 24, "x/3", "x*3", 1),
						new Unit(52, 1, R.string.dlina_morskaja_liga_mezhdunarodnaja, 25, "x/3", "x*3", 1),
						new Unit(53, 1, R.string.dlina_liga, 4, "x/4828.032", "x*4828.032", 1),
						new Unit(54, 1, R.string.dlina_pikometr, 1, "x*1000000", "x/1000000", 1),
						new Unit(668, 1, R.string.dlina_kabeljhtov, 4, "x/185.2", "x*185.2", 1),
						new Unit(670, 1, R.string.dlina_nanometr, 4, "x*1000000000", "x/1000000000", 1)
						));
				// A filter holding 1 and nothing else ends collection here, so getUnits(new
				// int[]{1}) returns only this block.
				if (filter != null && filter.size() <= 1) {
					break collect;
				}
				// Set after the size check so that the next block's found++ yields 2 when group 1
				// and one other group were requested.
				found = 1;
			}
			// Time units. 55 and 56 form the loop. From unit 60 to unit 58, fromBaseFormula x*60
			// applied twice turns 2 into 7200, and unit 63's toBaseFormula x/365.25 turns 730.5
			// into 2.
			if (filter == null || filter.contains(2)) {
				result.addAll(Arrays.asList(
						new Unit(55, 2, R.string.vremja_nanosekunda, 56, "x*1000", "x/1000", 1),
						new Unit(56, 2, R.string.vremja_mikrosekunda, 55, "x/1000", "x*1000", 1),
						new Unit(57, 2, R.string.vremja_millisekund, 56, "x/1000", "x*1000", 1),
						new Unit(58, 2, R.string.vremja_sekund, 57, "x/1000", "x*1000", 1),
						new Unit(59, 2, R.string.vremja_minut, 58, "x/60", "x*60", 1),
						new Unit(60, 2, R.string.vremja_chasov, 59, "x/60", "x*60", 1),
						new Unit(61, 2, R.string.vremja_dney, 60, "x/24", "x*24", 1),
						new Unit(62, 2, R.string.vremja_nedeljh, 61, "x/7", "x*7", 1),
						new Unit(63, 2, R.string.vremja_let, 61, "x/365.25", "x*365.25", 1),
						new Unit(64, 2, R.string.vremja_vekov, 63, "x/100", "x*100", 1),
						new Unit(65, 2, R.string.vremja_tihsjacheletiy_millenium, 63, "x/1000", "x*1000", 1),
						new Unit(66, 2, R.string.vremja_pikosekunda, 55, "x*1000", "x/1000", 1),
						new Unit(67, 2, R.string.vremja_femtosekunda, 66, "x*1000", "x/1000", 1),
						new Unit(68, 2, R.string.vremja_attosekunda, 67, "x*1000", "x/1000", 1),
						new Unit(69, 2, R.string.vremja_mesjac, 61, "x/30.41666666667", "x*30.41666666667", 1),
						new Unit(70, 2, R.string.vremja_sinodicheskiy_mesjac, 61, "x/29.5305882", "x*29.5305882", 1),
						new Unit(71, 2, R.string.vremja_julianskiy_god, 61, "x/365.25", "x*365.25", 1),
						new Unit(72, 2, R.string.vremja_visokosnihy_god, 61, "x/366", "x*366", 1),
						new Unit(73, 2, R.string.vremja_tropicheskiy_god, 61, "x/365.24224537", "x*365.24224537", 1),
						new Unit(74, 2, R.string.vremja_sidericheskiy_god, 61, "x/365.256360417", "x*365.256360417", 1),
						new Unit(75, 2, R.string.vremja_sidericheskiy_denjh, 58, "x/86164.09", "x*86164.09", 1),
						new Unit(76, 2, R.string.vremja_sidericheskiy_chas, 75, "x*24", "x/24", 1),
						new Unit(77, 2, R.string.vremja_sidericheskaja_minuta, 76, "x*60", "x/60", 1),
						new Unit(78, 2, R.string.vremja_sidericheskaja_sekunda, 77, "x*60", "x/60", 1),
						new Unit(79, 2, R.string.vremja_fortnayt, 61, "x/14", "x*14", 1),
						new Unit(80, 2, R.string.vremja_desjatiletie, 63, "x/10", "x*10", 1),
						new Unit(81, 2, R.string.vremja_pjatiletie, 63, "x/5", "x*5", 1),
						new Unit(82, 2, R.string.vremja_semiletie, 63, "x/7", "x*7", 1),
						new Unit(83, 2, R.string.vremja_vosjhmiletie, 63, "x/8", "x*8", 1),
						new Unit(84, 2, R.string.vremja_devjatiletie, 63, "x/9", "x*9", 1),
						new Unit(85, 2, R.string.vremja_pjatnadcatiletie, 63, "x/15", "x*15", 1),
						new Unit(86, 2, R.string.vremja_plankovskoe_vremja, 68, "x*18550948324480000000000000", "x/18550948324480000000000000", 1)
						));
				// Incremented once per block taken, never once per unit. With a null filter it
				// still changes, but the null test short-circuits the comparison, so every block
				// is added.
				found++;
				// filter.size() <= found means every distinct requested group has been met, as
				// long as each requested number has a block. A number like 15 or 42 that has none
				// keeps found below the size, and the scan simply runs to the end with the same
				// result.
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Frequency units, including a reciprocal link: unit 113 uses 299792458/x in both
			// fields, and since 299792458/(299792458/x) equals x, the same string serves as its
			// own inverse (1 gives 299792458 and back to 1). It is undefined for 0. The block
			// lists units 95 and 96 out of id order.
			if (filter == null || filter.contains(3)) {
				result.addAll(Arrays.asList(
						new Unit(87, 3, R.string.chastota_nanogerc, 88, "x*1000", "x/1000", 1),
						new Unit(88, 3, R.string.chastota_mikrogerc, 87, "x/1000", "x*1000", 1),
						new Unit(89, 3, R.string.chastota_milligerc, 88, "x/1000", "x*1000", 1),
						new Unit(90, 3, R.string.chastota_gerc, 89, "x/1000", "x*1000", 1),
						new Unit(91, 3, R.string.chastota_kilogerc, 90, "x/1000", "x*1000", 1),
						new Unit(92, 3, R.string.chastota_megagerc, 91, "x/1000", "x*1000", 1),
						new Unit(93, 3, R.string.chastota_gigagerc, 92, "x/1000", "x*1000", 1),
						new Unit(94, 3, R.string.chastota_teragerc, 93, "x/1000", "x*1000", 1),
						new Unit(95, 3, R.string.chastota_ehksagerc, 96, "x/1000", "x*1000", 1),
						new Unit(96, 3, R.string.chastota_petagerc, 94, "x/1000", "x*1000", 1),
						new Unit(97, 3, R.string.chastota_gektogerc, 90, "x/100", "x*100", 1),
						new Unit(98, 3, R.string.chastota_dekagerc, 90, "x/10", "x*10", 1),
						new Unit(99, 3, R.string.chastota_decigerc, 100, "x/10", "x*10", 1),
						new Unit(100, 3, R.string.chastota_santigerc, 89, "x/10", "x*10", 1),
						new Unit(101, 3, R.string.chastota_pikogerc, 87, "x*1000", "x/1000", 1),
						new Unit(102, 3, R.string.chastota_femtogerc, 101, "x*1000", "x/1000", 1),
						new Unit(103, 3, R.string.chastota_attogerc, 102, "x*1000", "x/1000", 1),
						new Unit(104, 3, R.string.chastota_ciklov_v_sekundu, 90, "x", "x", 1),
						new Unit(105, 3, R.string.chastota_dlina_volnih_v_ehksametrakh, 106, "x/1000", "x*1000", 1),
						new Unit(106, 3, R.string.chastota_dlina_volnih_v_petametrakh, 107, "x/1000", "x*1000", 1),
						new Unit(107, 3, R.string.chastota_dlina_volnih_v_terametrakh, 108, "x/1000", "x*1000", 1),
						new Unit(108, 3, R.string.chastota_dlina_volnih_v_gigametrakh, 109, "x/1000", "x*1000", 1),
						new Unit(109, 3, R.string.chastota_dlina_volnih_v_megametrakh, 110, "x/1000", "x*1000", 1),
						new Unit(110, 3, R.string.chastota_dlina_volnih_v_kilometrakh, 111, "x/10", "x*10", 1),
						new Unit(111, 3, R.string.chastota_dlina_volnih_v_gektometrakh, 112, "x/10", "x*10", 1),
						new Unit(112, 3, R.string.chastota_dlina_volnih_v_dekametrakh, 113, "x/10", "x*10", 1),
						new Unit(113, 3, R.string.chastota_dlina_volnih_v_metrakh, 90, "299792458/x", "299792458/x", 1),
						new Unit(114, 3, R.string.chastota_dlina_volnih_v_decimetrakh, 115, "x/10", "x*10", 1),
						new Unit(115, 3, R.string.chastota_dlina_volnih_v_santimetrakh, 116, "x/10", "x*10", 1),
						new Unit(116, 3, R.string.chastota_dlina_volnih_v_millimetrakh, 117, "x/1000", "x*1000", 1),
						new Unit(117, 3, R.string.chastota_dlina_volnih_v_mikrometrakh, 113, "x*1000000", "x/1000000", 1),
						new Unit(118, 3, R.string.chastota_komptonovskaja_dlina_volnih_ehlektrona, 113, "x/0.0000000000024263086", "x*0.0000000000024263086", 1),
						new Unit(119, 3, R.string.chastota_komptonovskaja_dlina_volnih_protona, 113, "x/0.000000000000001321409847", "x*0.000000000000001321409847", 1),
						new Unit(120, 3, R.string.chastota_komptonovskaja_dlina_volnih_neytrona, 113, "x/0.000000000000001319590898", "x*0.000000000000001319590898", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Pressure units set order values 1 to 16 matching list position, even though unit 550
			// sits between 129 and 130. From unit 126, the chain through 125 to 122 uses x*1000
			// and then x, so 1 becomes 1000 of unit 122.
			if (filter == null || filter.contains(4)) {
				result.addAll(Arrays.asList(
						new Unit(121, 4, R.string.davlenie_paskaljh, 122, "x*100", "x/100", 1),
						new Unit(122, 4, R.string.davlenie_gektopaskaljh, 121, "x/100", "x*100", 2),
						new Unit(123, 4, R.string.davlenie_kilopaskaljh, 122, "x/10", "x*10", 3),
						new Unit(124, 4, R.string.davlenie_megapaskaljh, 123, "x/1000", "x*1000", 4),
						new Unit(125, 4, R.string.davlenie_millibar, 122, "x", "x", 5),
						new Unit(126, 4, R.string.davlenie_bar, 125, "x/1000", "x*1000", 6),
						new Unit(127, 4, R.string.davlenie_kg_silam2, 121, "x/9.80665", "x*9.80665", 7),
						new Unit(128, 4, R.string.davlenie_kg_silasm2, 127, "x/10000", "x*10000", 8),
						new Unit(129, 4, R.string.davlenie_fizicheskaja_atmosfera, 121, "x/101325", "x*101325", 9),
						new Unit(550, 4, R.string.davlenie_tehnicheskay_atmosfera, 121, "x/98066.5", "x*98066.5", 10),
						new Unit(130, 4, R.string.davlenie_funt_sila_na_djuym2_psi, 121, "x/6894.76", "x*6894.76", 11),
						new Unit(131, 4, R.string.davlenie_millimetr_rtutnogo_stolba_mmhg, 121, "x/133.3223684", "x*133.3223684", 12),
						new Unit(132, 4, R.string.davlenie_metrih_vod_stolba, 121, "x/9806.65", "x*9806.65", 13),
						new Unit(133, 4, R.string.davlenie_mm_vod_stolba, 121, "x/9.80665", "x*9.80665", 14),
						new Unit(134, 4, R.string.davlenie_kg_silamm2, 128, "x/100", "x*100", 15),
						new Unit(696, 4, R.string.davlenie_djuym_rtutnogo_stolba_inhg, 121, "x/3386.389", "x*3386.389", 16)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Mass units. 135 and 137 point at each other. Unit 141 links to 140, and 140 to 137,
			// each with fromBaseFormula x*1000, so 2 becomes 2000000 of unit 137. Orders 2, 8 and
			// 9 appear only at the end of the list, with 2 and 9 used twice each.
			if (filter == null || filter.contains(5)) {
				result.addAll(Arrays.asList(
						new Unit(135, 5, R.string.massa_uncija, 137, "x/28.349523125", "x*28.349523125", 1),
						new Unit(136, 5, R.string.massa_funt, 137, "x/453.59237", "x*453.59237", 1),
						new Unit(137, 5, R.string.massa_gramm, 135, "x/0.0352739619", "x*0.0352739619", 1),
						new Unit(138, 5, R.string.massa_mikrogramm, 137, "x*1000000", "x/1000000", 1),
						new Unit(139, 5, R.string.massa_milligramm, 138, "x/1000", "x*1000", 1),
						new Unit(140, 5, R.string.massa_kilogramm, 137, "x/1000", "x*1000", 1),
						new Unit(141, 5, R.string.massa_tonna, 140, "x/1000", "x*1000", 1),
						new Unit(143, 5, R.string.massa_funt_troyskiy, 137, "x/373.2417216", "x*373.2417216", 1),
						new Unit(144, 5, R.string.massa_uncija_troyskaja, 137, "x/31.1034768", "x*31.1034768", 1),
						new Unit(145, 5, R.string.massa_pud, 140, "x/16.3804815", "x*16.3804815", 1),
						new Unit(146, 5, R.string.massa_karat, 137, "x/0.2", "x*0.2", 1),
						new Unit(147, 5, R.string.massa_gran, 139, "x/64.79891", "x*64.79891", 1),
						new Unit(669, 5, R.string.massa_stoun, 140, "x/6.35029318", "x*6.35029318", 1),
						new Unit(671, 5, R.string.massa_drakhma_uk, 137, "x/1.77184519905875", "x*1.77184519905875", 1),
						new Unit(672, 5, R.string.massa_megatonna, 141, "x/1000000", "x*1000000", 1),
						new Unit(142, 5, R.string.massa_centner, 140, "x/100", "x*100", 2),
						new Unit(448, 5, R.string.massa_centner_de, 140, "x/50", "x*50", 2),
						new Unit(697, 5, R.string.massa_kilonjhjutonkn, 140, "x/101.971621298", "x*101.971621298", 8),
						new Unit(850, 5, R.string.massa_lot, 137, "x/12.79725", "x*12.79725", 9),
						new Unit(851, 5, R.string.massa_zolotnik, 137, "x/4.266", "x*4.266", 9)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Force units. A straight x*1000 chain runs from 154 down to 148, and units 155 to 157
			// attach to 151. For example, unit 157's toBaseFormula x*100000 turns 3 into 300000,
			// and x/100000 turns it back.
			if (filter == null || filter.contains(6)) {
				result.addAll(Arrays.asList(
						new Unit(148, 6, R.string.sila_nanonjhjuton, 149, "x*1000", "x/1000", 1),
						new Unit(149, 6, R.string.sila_mikronjhjuton, 148, "x/1000", "x*1000", 1),
						new Unit(150, 6, R.string.sila_millinjhjuton, 149, "x/1000", "x*1000", 1),
						new Unit(151, 6, R.string.sila_njhjuton, 150, "x/1000", "x*1000", 1),
						new Unit(152, 6, R.string.sila_kilonjhjuton, 151, "x/1000", "x*1000", 1),
						new Unit(153, 6, R.string.sila_meganjhjuton, 152, "x/1000", "x*1000", 1),
						new Unit(154, 6, R.string.sila_giganjhjuton, 153, "x/1000", "x*1000", 1),
						new Unit(155, 6, R.string.sila_kilogramm_sila, 151, "x/9.80665", "x*9.80665", 1),
						new Unit(156, 6, R.string.sila_paundaljh, 151, "x/0.138255", "x*0.138255", 1),
						new Unit(157, 6, R.string.sila_dina, 151, "x*100000", "x/100000", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Volume entries are not in order sequence: 695 is listed second with order 1, and 950
			// with order 13 follows 667 with order 14. Unit 951 links to 163 with x/0.25, so 3
			// gives 12. Units 166 and 701 use the identity x.
			if (filter == null || filter.contains(7)) {
				result.addAll(Arrays.asList(
						new Unit(158, 7, R.string.obhhjem_mikrolitr, 159, "x*1000", "x/1000", 1),
						new Unit(695, 7, R.string.obhhjem_barreljh_neftjanoy_us, 162, "x/158.988", "x*158.988", 1),
						new Unit(159, 7, R.string.obhhjem_millilitr, 158, "x/1000", "x*1000", 2),
						new Unit(160, 7, R.string.obhhjem_santilitr, 159, "x/10", "x*10", 3),
						new Unit(161, 7, R.string.obhhjem_decilitr, 160, "x/10", "x*10", 4),
						new Unit(162, 7, R.string.obhhjem_litr, 161, "x/10", "x*10", 5),
						new Unit(164, 7, R.string.obhhjem_dekalitr, 162, "x/10", "x*10", 6),
						new Unit(165, 7, R.string.obhhjem_gektolitr, 164, "x/10", "x*10", 7),
						new Unit(447, 7, R.string.obhhjem_millimetr3, 166, "x*1000", "x/1000", 8),
						new Unit(166, 7, R.string.obhhjem_santimetr3, 159, "x", "x", 9),
						new Unit(167, 7, R.string.obhhjem_metr3, 166, "x/1000000", "x*1000000", 10),
						new Unit(168, 7, R.string.obhhjem_kilometr3, 167, "x/1000000000", "x*1000000000", 11),
						new Unit(701, 7, R.string.obhhjem_decimetr3, 162, "x", "x", 11),
						new Unit(173, 7, R.string.obhhjem_djuym3, 166, "x/16.387064", "x*16.387064", 12),
						new Unit(699, 7, R.string.obhhjem_fyt3, 167, "x/0.02831685", "x*0.02831685", 12),
						new Unit(700, 7, R.string.obhhjem_yard3, 167, "x/0.76455", "x*0.76455", 12),
						new Unit(163, 7, R.string.obhhjem_gallonssha, 162, "x/3.785", "x*3.785", 13),
						new Unit(169, 7, R.string.obhhjem_barreljhssha, 162, "x/119.2", "x*119.2", 13),
						new Unit(170, 7, R.string.obhhjem_angl_pinta, 162, "x/0.56826125", "x*0.56826125", 13),
						new Unit(171, 7, R.string.obhhjem_zhidkaja_pinta_us, 162, "x/0.473176473", "x*0.473176473", 13),
						new Unit(172, 7, R.string.obhhjem_sukhaja_pinta_us, 162, "x/0.5506104713575", "x*0.5506104713575", 13),
						new Unit(174, 7, R.string.obhhjem_zhidkaja_uncija_us, 166, "x/29.57", "x*29.57", 13),
						new Unit(175, 7, R.string.obhhjem_zhidkaja_uncija_uk, 166, "x/28.41", "x*28.41", 13),
						new Unit(667, 7, R.string.obhhjem_amerikanskaja_kvarta_dlja_zhidkostey, 162, "x/0.9463", "x*0.9463", 14),
						new Unit(950, 7, R.string.obhhjem_kaplja, 159, "x*25", "x/25", 13),
						new Unit(951, 7, R.string.obhhjem_kvarta, 163, "x/0.25", "x*0.25", 14),
						new Unit(952, 7, R.string.obhhjem_amerikanskaja_suhaja_kvarta, 162, "x/1.1012209", "x*1.1012209", 14),
						new Unit(953, 7, R.string.obhhjem_anglijskaja_imperskaja_kvarta, 162, "x/1.1365", "x*1.1365", 14),
						new Unit(702, 7, R.string.obhhjem_аnglijskij_bushel, 162, "x/36.36872", "x*36.36872", 14),
						new Unit(703, 7, R.string.obhhjem_аmerikanskij_bushel, 162, "x/35.2393", "x*35.2393", 14)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Energy units. Unit 180 links to 179 with x/3600, so fromBaseFormula x*3600 turns 1
			// into 3600 of unit 179, and 179 links to 178 with a factor of 1000000. Unit 666
			// writes its constant with ^ inside the string, as units 11013 and 12010 also do.
			if (filter == null || filter.contains(8)) {
				result.addAll(Arrays.asList(
						new Unit(176, 8, R.string.ehnergija_dzhouljh, 177, "x*1000", "x/1000", 1),
						new Unit(177, 8, R.string.ehnergija_kilodzhouljh, 176, "x/1000", "x*1000", 1),
						new Unit(178, 8, R.string.ehnergija_megadzhouljh, 177, "x/1000", "x*1000", 1),
						new Unit(179, 8, R.string.ehnergija_vatt_sekunda, 178, "x*1000000", "x/1000000", 1),
						new Unit(180, 8, R.string.ehnergija_vatt_chas, 179, "x/3600", "x*3600", 1),
						new Unit(181, 8, R.string.ehnergija_kilovatt_chas, 180, "x/1000", "x*1000", 1),
						new Unit(182, 8, R.string.ehnergija_kalorija, 176, "x/4.1868", "x*4.1868", 1),
						new Unit(183, 8, R.string.ehnergija_kilokalorija, 182, "x/1000", "x*1000", 1),
						new Unit(184, 8, R.string.ehnergija_megakalorija, 183, "x/1000", "x*1000", 1),
						new Unit(185, 8, R.string.ehnergija_gigakalorija, 184, "x/1000", "x*1000", 1),
						new Unit(666, 8, R.string.ehnergija_ehlektronvoljht, 176, "x/(1.60217657*10^-19)", "x*(1.60217657*10^-19)", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Area units. 186 and 187 point at each other. Unit 194 links to 193 with
			// fromBaseFormula x*100, and 193 to 191 with x*10000, so 1 becomes 1000000 of unit
			// 191. Units 195 and 203 are identity links.
			if (filter == null || filter.contains(9)) {
				result.addAll(Arrays.asList(
						new Unit(186, 9, R.string.plojshadjh_nanometr2, 187, "x*1000000", "x/1000000", 1),
						new Unit(187, 9, R.string.plojshadjh_mikrometr2, 186, "x/1000000", "x*1000000", 1),
						new Unit(188, 9, R.string.plojshadjh_millimetr2, 187, "x/1000000", "x*1000000", 1),
						new Unit(189, 9, R.string.plojshadjh_santimetr2, 188, "x/100", "x*100", 1),
						new Unit(190, 9, R.string.plojshadjh_decimetr2, 189, "x/100", "x*100", 1),
						new Unit(191, 9, R.string.plojshadjh_metr2, 190, "x/100", "x*100", 1),
						new Unit(192, 9, R.string.plojshadjh_akr, 191, "x/4046.8564224", "x*4046.8564224", 1),
						new Unit(193, 9, R.string.plojshadjh_gektar, 191, "x/10000", "x*10000", 1),
						new Unit(194, 9, R.string.plojshadjh_kilometr2, 193, "x/100", "x*100", 1),
						new Unit(195, 9, R.string.plojshadjh_santiar, 191, "x", "x", 1),
						new Unit(196, 9, R.string.plojshadjh_sotka, 191, "x/100", "x*100", 1),
						new Unit(197, 9, R.string.plojshadjh_dunam, 191, "x/1000", "x*1000", 1),
						new Unit(198, 9, R.string.plojshadjh_milja2, 192, "x/640", "x*640", 1),
						new Unit(199, 9, R.string.plojshadjh_jard2, 189, "x/8361.2736", "x*8361.2736", 1),
						new Unit(200, 9, R.string.plojshadjh_fut2, 189, "x/929.027181314", "x*929.027181314", 1),
						new Unit(201, 9, R.string.plojshadjh_djuym2, 189, "x/6.4516", "x*6.4516", 1),
						new Unit(202, 9, R.string.plojshadjh_ray, 191, "x/1600", "x*1600", 1),
						new Unit(203, 9, R.string.plojshadjh_ar, 196, "x", "x", 1),
						new Unit(204, 9, R.string.plojshadjh_desjatina, 193, "x/1.0925", "x*1.0925", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Speed units. Unit 209 links to 208 with toBaseFormula x*3600, so 2 gives 7200. Unit
			// 210 links to 209 with x/1.609344, so 3.218688 gives 2. 205 and 206 close the loop.
			if (filter == null || filter.contains(10)) {
				result.addAll(Arrays.asList(
						new Unit(205, 10, R.string.skorostjh_mikrometrovsek, 206, "x*1000", "x/1000", 1),
						new Unit(206, 10, R.string.skorostjh_millimetrovsek, 205, "x/1000", "x*1000", 1),
						new Unit(207, 10, R.string.skorostjh_metrovsek, 206, "x/1000", "x*1000", 1),
						new Unit(208, 10, R.string.skorostjh_kilometrovsek, 207, "x/1000", "x*1000", 1),
						new Unit(209, 10, R.string.skorostjh_kilometrovchas, 208, "x*3600", "x/3600", 1),
						new Unit(210, 10, R.string.skorostjh_miljhchas, 209, "x/1.609344", "x*1.609344", 1),
						new Unit(211, 10, R.string.skorostjh_miljhsek, 210, "x/3600", "x*3600", 1),
						new Unit(212, 10, R.string.skorostjh_morskaja_miljachas, 214, "x/1852", "x*1852", 1),
						new Unit(213, 10, R.string.skorostjh_futsek, 207, "x/0.3048", "x*0.3048", 1),
						new Unit(214, 10, R.string.skorostjh_metrchas, 207, "x*3600", "x/3600", 1),
						new Unit(215, 10, R.string.skorostjh_metrminutu, 214, "x/60", "x*60", 1),
						new Unit(216, 10, R.string.skorostjh_kilometrminut, 215, "x/1000", "x*1000", 1),
						new Unit(217, 10, R.string.skorostjh_santimetrchas, 208, "x*360000000", "x/360000000", 1),
						new Unit(218, 10, R.string.skorostjh_santimetrminutu, 217, "x/60", "x*60", 1),
						new Unit(219, 10, R.string.skorostjh_santimetrsekundu, 218, "x/60", "x*60", 1),
						new Unit(220, 10, R.string.skorostjh_millimetrchas, 219, "x*36000", "x/36000", 1),
						new Unit(221, 10, R.string.skorostjh_millimetrminutu, 220, "x/60", "x*60", 1),
						new Unit(222, 10, R.string.skorostjh_futchas, 213, "x*3600", "x/3600", 1),
						new Unit(223, 10, R.string.skorostjh_futminutu, 222, "x/60", "x*60", 1),
						new Unit(224, 10, R.string.skorostjh_jardchas, 222, "x/3", "x*3", 1),
						new Unit(225, 10, R.string.skorostjh_jardminutu, 224, "x/60", "x*60", 1),
						new Unit(226, 10, R.string.skorostjh_jardsekundu, 225, "x/60", "x*60", 1),
						new Unit(227, 10, R.string.skorostjh_miljhminutu, 210, "x/60", "x*60", 1),
						new Unit(228, 10, R.string.skorostjh_uzel, 212, "x", "x", 1),
						new Unit(229, 10, R.string.skorostjh_uzel_brit, 214, "x/1853.184", "x*1853.184", 1),
						new Unit(230, 10, R.string.skorostjh_skorostjh_sveta_v_vakuume, 207, "x/299792458", "x*299792458", 1),
						new Unit(231, 10, R.string.skorostjh_1_kosmicheskaja_skorostjh, 208, "x/7.9", "x*7.9", 1),
						new Unit(232, 10, R.string.skorostjh_2_kosmicheskaja_skorostjh, 208, "x/11.2", "x*11.2", 1),
						new Unit(233, 10, R.string.skorostjh_3_kosmicheskaja_skorostjh, 208, "x/16.650", "x*16.650", 1),
						new Unit(234, 10, R.string.skorostjh_lineynaja_skorostjh_vrajshenija_zemli, 207, "x/465.1013", "x*465.1013", 1),
						new Unit(235, 10, R.string.skorostjh_skorostjh_zvuka_v_presnoy_vode, 208, "x/1.4827", "x*1.4827", 1),
						new Unit(236, 10, R.string.skorostjh_skorostjh_zvuka_v_morskoy_vode_20c_glubina_10_metrov, 208, "x/1.5216", "x*1.5216", 1),
						new Unit(237, 10, R.string.skorostjh_chislo_makha_20c_1_atm, 208, "x/0.3436", "x*0.3436", 1),
						new Unit(238, 10, R.string.skorostjh_chislo_makha_standart_si, 208, "x/0.2950464", "x*0.2950464", 1),
						new Unit(698, 10, R.string.skorostjh_skorostjh_zvuka_v_vozdyhe_20c, 207, "x/343.1", "x*343.1", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Electric-current units form a single x*1000 chain from 245 down to 239.
			// fromBaseFormula applied across those six links turns 1 into 1000000000000000000.
			if (filter == null || filter.contains(11)) {
				result.addAll(Arrays.asList(
						new Unit(239, 11, R.string.ehl_tok_nanoamper, 240, "x*1000", "x/1000", 1),
						new Unit(240, 11, R.string.ehl_tok_mikroamper, 239, "x/1000", "x*1000", 1),
						new Unit(241, 11, R.string.ehl_tok_milliamper, 240, "x/1000", "x*1000", 1),
						new Unit(242, 11, R.string.ehl_tok_amper, 241, "x/1000", "x*1000", 1),
						new Unit(243, 11, R.string.ehl_tok_kiloamper, 242, "x/1000", "x*1000", 1),
						new Unit(244, 11, R.string.ehl_tok_megaamper, 243, "x/1000", "x*1000", 1),
						new Unit(245, 11, R.string.ehl_tok_gigaamper, 244, "x/1000", "x*1000", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Data-size units. 246 and 253 point at each other. Following fromBaseFormula, 1 of
			// unit 255 becomes 1024 of unit 254, then 2048 of unit 253, then 8192 of unit 246.
			// Unit 247 links to 253 with x/256 rather than to 246.
			if (filter == null || filter.contains(12)) {
				result.addAll(Arrays.asList(
						new Unit(246, 12, R.string.khranenie_dannihkh_bit, 253, "x*4", "x/4", 1),
						new Unit(247, 12, R.string.khranenie_dannihkh_kilobit, 253, "x/256", "x*256", 1),
						new Unit(248, 12, R.string.khranenie_dannihkh_megabit, 247, "x/1024", "x*1024", 1),
						new Unit(249, 12, R.string.khranenie_dannihkh_gigabit, 248, "x/1024", "x*1024", 1),
						new Unit(250, 12, R.string.khranenie_dannihkh_terabit, 249, "x/1024", "x*1024", 1),
						new Unit(251, 12, R.string.khranenie_dannihkh_petabit, 250, "x/1024", "x*1024", 1),
						new Unit(252, 12, R.string.khranenie_dannihkh_ehksabit, 251, "x/1024", "x*1024", 1),
						new Unit(253, 12, R.string.khranenie_dannihkh_polubayt, 246, "x/4", "x*4", 1),
						new Unit(254, 12, R.string.khranenie_dannihkh_bayt, 253, "x/2", "x*2", 1),
						new Unit(255, 12, R.string.khranenie_dannihkh_kilobayt, 254, "x/1024", "x*1024", 1),
						new Unit(256, 12, R.string.khranenie_dannihkh_megabayt, 255, "x/1024", "x*1024", 1),
						new Unit(257, 12, R.string.khranenie_dannihkh_gigabayt, 256, "x/1024", "x*1024", 1),
						new Unit(258, 12, R.string.khranenie_dannihkh_terabayt, 257, "x/1024", "x*1024", 1),
						new Unit(259, 12, R.string.khranenie_dannihkh_petabayt, 258, "x/1024", "x*1024", 1),
						new Unit(260, 12, R.string.khranenie_dannihkh_ehksabayt, 259, "x/1024", "x*1024", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Numeral-system units come from the symbols constructor, so group 13 and order 1 are
			// implied. Every formula is a [func]-prefixed name rather than an expression in x, so
			// anything reading these strings must tell the two forms apart. Every unit except 264
			// links to 264, and 264 links back to 261 with 261's two names swapped between its
			// fields.
			if (filter == null || filter.contains(13)) {
				result.addAll(Arrays.asList(
						new Unit(261, R.string.chisla_dvoichnaja, 264, "[func]DesytInDvoichn", "[func]DvoichnInDesyt", "01"),
						new Unit(262, R.string.chisla_troichnaja, 264, "[func]DesytInTroichnoe", "[func]TroichnInDesyt", "012"),
						new Unit(263, R.string.chisla_vosjhmerichnaja, 264, "[func]DesytInVosmerich", "[func]VosmInDesyt", "01234567"),
						new Unit(264, R.string.chisla_desjatichnaja, 261, "[func]DvoichnInDesyt", "[func]DesytInDvoichn", "0123456789"),
						new Unit(265, R.string.chisla_16_tirichnaja, 264, "[func]DesytInShesnadcaterichn", "[func]ShesnadcaterichnInDesyt", "0123456789ABCDEF"),
						new Unit(446, R.string.chisla_rimskie, 264, "[func]desInRimsk", "[func]rimskInDesyt", "IVXLCDM")
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Power units. Unit 271 is the only entry here with [func] names, and the rest are
			// arithmetic. Units 268 to 267 and 267 to 266 each use fromBaseFormula x*1000, so 1 of
			// unit 268 becomes 1000000 of unit 266. Units 276 and 280 carry identical constants.
			if (filter == null || filter.contains(14)) {
				result.addAll(Arrays.asList(
						new Unit(266, 14, R.string.mojshnostjh_millivatt, 267, "x*1000", "x/1000", 1),
						new Unit(267, 14, R.string.mojshnostjh_vatt, 266, "x/1000", "x*1000", 1),
						new Unit(268, 14, R.string.mojshnostjh_kilovatt, 267, "x/1000", "x*1000", 1),
						new Unit(269, 14, R.string.mojshnostjh_megavatt, 268, "x/1000", "x*1000", 1),
						new Unit(270, 14, R.string.mojshnostjh_dzhouli_v_sekundu, 269, "x*1000000", "x/1000000", 1),
						new Unit(271, 14, R.string.mojshnostjh_dbm, 266, "[func]millivat_to_dbm", "[func]dbm_to_millivat", 1),
						new Unit(272, 14, R.string.mojshnostjh_teravatt, 273, "x/1000", "x*1000", 1),
						new Unit(273, 14, R.string.mojshnostjh_gigavatt, 269, "x/1000", "x*1000", 1),
						new Unit(274, 14, R.string.mojshnostjh_gektovatt, 268, "x*10", "x/10", 1),
						new Unit(275, 14, R.string.mojshnostjh_loshadinaja_sila, 267, "x/745.699871582", "x*745.699871582", 1),
						new Unit(276, 14, R.string.mojshnostjh_metricheskaja_loshadinaja_sila, 267, "x/735.49875", "x*735.49875", 1),
						new Unit(277, 14, R.string.mojshnostjh_kotlovaja_loshadinaja_sila, 267, "x/9809.5", "x*9809.5", 1),
						new Unit(278, 14, R.string.mojshnostjh_ehlektricheskaja_loshadinaja_sila, 267, "x/746", "x*746", 1),
						new Unit(279, 14, R.string.mojshnostjh_nasosnaja_loshadinaja_sila, 267, "x/746.043", "x*746.043", 1),
						new Unit(280, 14, R.string.mojshnostjh_loshadinaja_sila_nemeckaja, 267, "x/735.49875", "x*735.49875", 1),
						new Unit(281, 14, R.string.mojshnostjh_kilokalorija_mezhd_v_chas, 267, "x/1.163", "x*1.163", 1),
						new Unit(282, 14, R.string.mojshnostjh_kilokalorija_mezhd_v_minutu, 281, "x/60", "x*60", 1),
						new Unit(283, 14, R.string.mojshnostjh_kilokalorija_mezhd_v_sekundu, 282, "x/60", "x*60", 1),
						new Unit(284, 14, R.string.mojshnostjh_kalorija_mezhd_v_chas, 281, "x*1000", "x/1000", 1),
						new Unit(285, 14, R.string.mojshnostjh_kalorija_mezhd_v_minutu, 284, "x/60", "x*60", 1),
						new Unit(286, 14, R.string.mojshnostjh_kalorija_mezhd_v_sekundu, 285, "x/60", "x*60", 1),
						new Unit(287, 14, R.string.mojshnostjh_ehrg_v_sekundu, 266, "x*10000", "x/10000", 1),
						new Unit(288, 14, R.string.mojshnostjh_kilovoljht_amper, 268, "x", "x", 1),
						new Unit(289, 14, R.string.mojshnostjh_voljht_amper, 288, "x*1000", "x/1000", 1),
						new Unit(290, 14, R.string.mojshnostjh_njhjuton_metr_v_sekundu, 289, "x", "x", 1),
						new Unit(291, 14, R.string.mojshnostjh_gigadzhouljh_v_sekundu, 273, "x", "x", 1),
						new Unit(292, 14, R.string.mojshnostjh_megadzhouljh_v_sekundu, 291, "x*1000", "x/1000", 1),
						new Unit(293, 14, R.string.mojshnostjh_kilodzhouljh_v_sekundu, 292, "x*1000", "x/1000", 1),
						new Unit(294, 14, R.string.mojshnostjh_millidzhouljh_v_sekundu, 293, "x*1000000", "x/1000000", 1),
						new Unit(295, 14, R.string.mojshnostjh_mikrodzhouljh_v_sekundu, 294, "x*1000", "x/1000", 1),
						new Unit(296, 14, R.string.mojshnostjh_nanodzhouljh_v_sekundu, 295, "x*1000", "x/1000", 1),
						new Unit(297, 14, R.string.mojshnostjh_pikodzhouljh_v_sekundu, 296, "x*1000", "x/1000", 1),
						new Unit(298, 14, R.string.mojshnostjh_dzhouljh_v_chas, 294, "x*3.6", "x/3.6", 1),
						new Unit(299, 14, R.string.mojshnostjh_dzhouljh_v_minutu, 298, "x/60", "x*60", 1),
						new Unit(300, 14, R.string.mojshnostjh_kilodzhouljh_v_chas, 298, "x/1000", "x*1000", 1),
						new Unit(301, 14, R.string.mojshnostjh_kilodzhouljh_v_minutu, 300, "x/60", "x*60", 1),
						new Unit(444, 14, R.string.mojshnostjh_bte_chas, 267, "x*3.412969283276451", "x/3.412969283276451", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Temperature formulas carry offsets, so they are not plain scale factors. Unit 330
			// applies x*1.8 + 32 to 100, giving 212, and (x-32)*5/9 returns 100. Unit 333 maps 0
			// to 491.67 and back, since 273.15*1.8 is 491.67. Unit 334 maps 40 to 90 with
			// (100-x)*3/2 and back with 100-x*2/3. Every unit except 330 links to 329.
			if (filter == null || filter.contains(17)) {
				result.addAll(Arrays.asList(
						new Unit(329, 17, R.string.temperatura_celjhsija, 330, "(x-32)*5/9", "x*1.8+32", 1),
						new Unit(330, 17, R.string.temperatura_farengeyta, 329, "x*1.8 + 32", "(x-32)*5/9", 1),
						new Unit(331, 17, R.string.temperatura_keljhvin, 329, "x+273.15", "x-273.15", 1),
						new Unit(332, 17, R.string.temperatura_reomjura, 329, "x*4/5", "x*5/4", 1),
						new Unit(333, 17, R.string.temperatura_rankina, 329, "(x+273.15)*9/5", "(x-491.67)*5/9", 1),
						new Unit(334, 17, R.string.temperatura_delilja, 329, "(100-x)*3/2", "100-x*2/3", 1),
						new Unit(335, 17, R.string.temperatura_njhjutona, 329, "x*33/100", "x*100/33", 1),
						new Unit(336, 17, R.string.temperatura_rjemer, 329, "x*21/40+7.5", "(x-7.5)*40/21", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Angle units. 338 links to 339, and 339 and 340 point at each other. Unit 341 links
			// to 338 with x/360, so 720 gives 2. Unit 346 holds the same pair as 341, and 347 the
			// same pair as 348.
			if (filter == null || filter.contains(19)) {
				result.addAll(Arrays.asList(
						new Unit(337, 19, R.string.uglovihe_velichinih_radianovrad, 338, "x/57.295779513", "x*57.295779513", 1),
						new Unit(338, 19, R.string.uglovihe_velichinih_gradusov, 339, "x/60", "x*60", 1),
						new Unit(339, 19, R.string.uglovihe_velichinih_minut, 340, "x/60", "x*60", 1),
						new Unit(340, 19, R.string.uglovihe_velichinih_sekund, 339, "x*60", "x/60", 1),
						new Unit(341, 19, R.string.uglovihe_velichinih_oborotovob, 338, "x/360", "x*360", 1),
						new Unit(342, 19, R.string.uglovihe_velichinih_gradovg, 338, "x/0.9", "x*0.9", 1),
						new Unit(343, 19, R.string.uglovihe_velichinih_tihsjachnihkh, 338, "x/0.06", "x*0.06", 1),
						new Unit(344, 19, R.string.uglovihe_velichinih_gong, 342, "x", "x", 1),
						new Unit(345, 19, R.string.uglovihe_velichinih_zodiakaljhnihy_sektorsektor, 338, "x/30", "x*30", 1),
						new Unit(346, 19, R.string.uglovihe_velichinih_okruzhnostjh, 338, "x/360", "x*360", 1),
						new Unit(347, 19, R.string.uglovihe_velichinih_kvadrant90, 338, "x/90", "x*90", 1),
						new Unit(348, 19, R.string.uglovihe_velichinih_prjamoy_ugol90, 338, "x/90", "x*90", 1),
						new Unit(349, 19, R.string.uglovihe_velichinih_sekstant60, 338, "x/60", "x*60", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Volume-flow units link in time steps. 350 leads through 351, 352, 353 and 354 to
			// 359, which links back to 354, closing the loop. Unit 352's toBaseFormula x/24 turns
			// 48 into 2. The per-litre chain 355 to 358 feeds into 359.
			if (filter == null || filter.contains(20)) {
				result.addAll(Arrays.asList(
						new Unit(350, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_sekundu, 351, "x/60", "x*60", 1),
						new Unit(351, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_minutu, 352, "x/60", "x*60", 1),
						new Unit(352, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_chas, 353, "x/24", "x*24", 1),
						new Unit(353, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_denjh, 354, "x/365.2422", "x*365.2422", 1),
						new Unit(354, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_god, 359, "x/1000", "x*1000", 1),
						new Unit(355, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_sekundu, 356, "x/60", "x*60", 1),
						new Unit(356, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_minutu, 357, "x/60", "x*60", 1),
						new Unit(357, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_chas, 358, "x/24", "x*24", 1),
						new Unit(358, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_denjh, 359, "x/365.2422", "x*365.2422", 1),
						new Unit(359, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_god, 354, "x*1000", "x/1000", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Luminous-intensity units. 360 and 361 point at each other with identity formulas,
			// and 364 is also an identity link to 360. Unit 362 applies x/0.9, so 0.9 gives 1.
			if (filter == null || filter.contains(21)) {
				result.addAll(Arrays.asList(
						new Unit(360, 21, R.string.sila_sveta_kandela, 361, "x", "x", 1),
						new Unit(361, 21, R.string.sila_sveta_ljumensteradian, 360, "x", "x", 1),
						new Unit(362, 21, R.string.sila_sveta_svecha_khefnera, 360, "x/0.9", "x*0.9", 1),
						new Unit(363, 21, R.string.sila_sveta_britanskaja_stand_svecha, 360, "x/1.0416", "x*1.0416", 1),
						new Unit(364, 21, R.string.sila_sveta_pentanovaja_svecha, 360, "x", "x", 1),
						new Unit(365, 21, R.string.sila_sveta_svecha_karselja, 360, "x/9.61", "x*9.61", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Illuminance units. From unit 369, fromBaseFormula x*1000 applied three times reaches
			// 366, so 1 becomes 1000000000. Unit 372 links to 371 with x*929.0304, and 373 is an
			// identity link to 371.
			if (filter == null || filter.contains(22)) {
				result.addAll(Arrays.asList(
						new Unit(366, 22, R.string.osvejshjennostjh_mikroljuks, 367, "x*1000", "x/1000", 1),
						new Unit(367, 22, R.string.osvejshjennostjh_milliljuks, 366, "x/1000", "x*1000", 1),
						new Unit(368, 22, R.string.osvejshjennostjh_ljuks, 367, "x/1000", "x*1000", 1),
						new Unit(369, 22, R.string.osvejshjennostjh_kiloljuks, 368, "x/1000", "x*1000", 1),
						new Unit(370, 22, R.string.osvejshjennostjh_ljumenmetr2, 368, "x", "x", 1),
						new Unit(371, 22, R.string.osvejshjennostjh_ljumensantimetr2, 370, "x/10000", "x*10000", 1),
						new Unit(372, 22, R.string.osvejshjennostjh_fut_svecha, 371, "x*929.0304", "x/929.0304", 1),
						new Unit(373, 22, R.string.osvejshjennostjh_fot, 371, "x", "x", 1),
						new Unit(374, 22, R.string.osvejshjennostjh_noks, 373, "x*10000000", "x/10000000", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Luminance units. 375 and 376 point at each other. Unit 380 applies x*3.1415926536
			// toward 377, so 1 gives 3.1415926536. Unit 382 links to 381, which is an identity
			// link to 375.
			if (filter == null || filter.contains(23)) {
				result.addAll(Arrays.asList(
						new Unit(375, 23, R.string.jarkostjh_kandelametr2, 376, "x*1000", "x/1000", 1),
						new Unit(376, 23, R.string.jarkostjh_kilokandelametr2, 375, "x/1000", "x*1000", 1),
						new Unit(377, 23, R.string.jarkostjh_kandelasantimetr2, 376, "x/10", "x*10", 1),
						new Unit(378, 23, R.string.jarkostjh_kandelafut2, 377, "x*929.0304", "x/929.0304", 1),
						new Unit(379, 23, R.string.jarkostjh_fut_lambert, 375, "x/3.426", "x*3.426", 1),
						new Unit(380, 23, R.string.jarkostjh_lambert, 377, "x*3.1415926536", "x/3.1415926536", 1),
						new Unit(381, 23, R.string.jarkostjh_nit, 375, "x", "x", 1),
						new Unit(382, 23, R.string.jarkostjh_stiljhb, 381, "x/10000", "x*10000", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Fuel-consumption units mix reciprocal and scale links. 383, 384, 385, 387 and 389
			// use 100/x in both fields, which is its own inverse (4 gives 25 and 25 gives 4) and
			// undefined at 0. Units 386, 388 and 390 scale toward 384. 383 and 384 point at each
			// other.
			if (filter == null || filter.contains(24)) {
				result.addAll(Arrays.asList(
						new Unit(383, 24, R.string.raskhod_topliva_litr100_km_l100km, 384, "100/x", "100/x", 1),
						new Unit(384, 24, R.string.raskhod_topliva_kmlitr_kml, 383, "100/x", "100/x", 1),
						new Unit(385, 24, R.string.raskhod_topliva_gallonov100_miljh, 386, "100/x", "100/x", 1),
						new Unit(386, 24, R.string.raskhod_topliva_miljagallon, 384, "x/0.425143707", "x*0.425143707", 1),
						new Unit(387, 24, R.string.raskhod_topliva_litr_na_100_miljh, 388, "100/x", "100/x", 1),
						new Unit(388, 24, R.string.raskhod_topliva_milja_na_litr, 384, "x/1.609", "x*1.609", 1),
						new Unit(389, 24, R.string.raskhod_topliva_gallon_uk100_miljh, 390, "100/x", "100/x", 1),
						new Unit(390, 24, R.string.raskhod_topliva_miljagallon_uk, 384, "x/0.354", "x*0.354", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Transfer-rate units use steps of 1000 among 398 to 402 and steps of 1024 among 403
			// to 407. The two sets are joined by 403 linking to 398 with x/8, so 16 gives 2. Unit
			// 403 is the unit FormulaRule 46 names for group 26.
			if (filter == null || filter.contains(26)) {
				result.addAll(Arrays.asList(
						new Unit(398, 26, R.string.skorostjh_peredachi_dannihkh_bitsekundu_bps, 399, "x*1000", "x/1000", 1),
						new Unit(399, 26, R.string.skorostjh_peredachi_dannihkh_kilobitsekundu_kbps, 398, "x/1000", "x*1000", 1),
						new Unit(400, 26, R.string.skorostjh_peredachi_dannihkh_megabitsekundu_mbps, 399, "x/1000", "x*1000", 1),
						new Unit(401, 26, R.string.skorostjh_peredachi_dannihkh_gigabitsekundu_gbps, 400, "x/1000", "x*1000", 1),
						new Unit(402, 26, R.string.skorostjh_peredachi_dannihkh_terabitsekundu_tbps, 401, "x/1000", "x*1000", 1),
						new Unit(403, 26, R.string.skorostjh_peredachi_dannihkh_baytsekundu_bs, 398, "x/8", "x*8", 1),
						new Unit(404, 26, R.string.skorostjh_peredachi_dannihkh_kilobaytsekundu_kbs, 403, "x/1024", "x*1024", 1),
						new Unit(405, 26, R.string.skorostjh_peredachi_dannihkh_megabaytsekundu_mbs, 404, "x/1024", "x*1024", 1),
						new Unit(406, 26, R.string.skorostjh_peredachi_dannihkh_gigabaytsekundu_gbs, 405, "x/1024", "x*1024", 1),
						new Unit(407, 26, R.string.skorostjh_peredachi_dannihkh_terabaytsekundu_tbs, 406, "x/1024", "x*1024", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Mass-flow units step per-second to per-minute to per-hour with x/60, x/60 and x/24,
			// and each per-day unit links to the next mass unit with x*86.4. For example, unit 411
			// turns 5 into 432. Unit 419 links back to 415 with x*1000.
			if (filter == null || filter.contains(28)) {
				result.addAll(Arrays.asList(
						new Unit(408, 28, R.string.skorostjh_potoka_massovaja_tonna_v_sekundu, 409, "x/60", "x*60", 1),
						new Unit(409, 28, R.string.skorostjh_potoka_massovaja_tonna_v_minutu, 410, "x/60", "x*60", 1),
						new Unit(410, 28, R.string.skorostjh_potoka_massovaja_tonna_v_chas, 411, "x/24", "x*24", 1),
						new Unit(411, 28, R.string.skorostjh_potoka_massovaja_tonna_v_sutki, 412, "x*86.4", "x/86.4", 1),
						new Unit(412, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_sekundu, 413, "x/60", "x*60", 1),
						new Unit(413, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_minutu, 414, "x/60", "x*60", 1),
						new Unit(414, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_chas, 415, "x/24", "x*24", 1),
						new Unit(415, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_sutki, 416, "x*86.4", "x/86.4", 1),
						new Unit(416, 28, R.string.skorostjh_potoka_massovaja_gram_v_sekundu, 417, "x/60", "x*60", 1),
						new Unit(417, 28, R.string.skorostjh_potoka_massovaja_gram_v_minutu, 418, "x/60", "x*60", 1),
						new Unit(418, 28, R.string.skorostjh_potoka_massovaja_gram_v_chas, 419, "x/24", "x*24", 1),
						new Unit(419, 28, R.string.skorostjh_potoka_massovaja_gram_v_sutki, 415, "x*1000", "x/1000", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Radioactivity units. 420 and 421 point at each other. Unit 424 links to 421 with
			// x/37, so 74 gives 2, and 426 links to 425 with x*37. Unit 428 is an identity link to
			// 420.
			if (filter == null || filter.contains(29)) {
				result.addAll(Arrays.asList(
						new Unit(420, 29, R.string.radioaktivnostjh_bekkereljh_bk, 421, "x*1000", "x/1000", 1),
						new Unit(421, 29, R.string.radioaktivnostjh_kilobekkereljh_kbk, 420, "x/1000", "x*1000", 1),
						new Unit(422, 29, R.string.radioaktivnostjh_megabekkereljh_mbk, 421, "x/1000", "x*1000", 1),
						new Unit(423, 29, R.string.radioaktivnostjh_gigabekkereljh_gbk, 422, "x/1000", "x*1000", 1),
						new Unit(424, 29, R.string.radioaktivnostjh_mikrokjuri_ki, 421, "x/37", "x*37", 1),
						new Unit(425, 29, R.string.radioaktivnostjh_millikjuri_mki, 424, "x/1000", "x*1000", 1),
						new Unit(426, 29, R.string.radioaktivnostjh_rezerford_rd, 425, "x*37", "x/37", 1),
						new Unit(427, 29, R.string.radioaktivnostjh_kjuri_ki, 425, "x/1000", "x*1000", 1),
						new Unit(428, 29, R.string.radioaktivnostjh_raspadih_v_sekundu, 420, "x", "x", 1),
						new Unit(429, 29, R.string.radioaktivnostjh_raspadih_v_minutu_dpm, 428, "x*60", "x/60", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Radiation units. 430 and 431 point at each other. Unit 435 links to 430 with x*115,
			// so 2 gives 230, and 438 is an identity link to 430.
			if (filter == null || filter.contains(30)) {
				result.addAll(Arrays.asList(
						new Unit(430, 30, R.string.radiacija_mikrogrey_gr, 431, "x*1000", "x/1000", 1),
						new Unit(431, 30, R.string.radiacija_milligrey_mgr, 430, "x/1000", "x*1000", 1),
						new Unit(432, 30, R.string.radiacija_santigrey_sgr, 431, "x/10", "x*10", 1),
						new Unit(433, 30, R.string.radiacija_rad, 432, "x", "x", 1),
						new Unit(434, 30, R.string.radiacija_grey_gr, 432, "x/100", "x*100", 1),
						new Unit(435, 30, R.string.radiacija_mikrorentgen_r, 430, "x*115", "x/115", 1),
						new Unit(436, 30, R.string.radiacija_millirentgen_mr, 435, "x/1000", "x*1000", 1),
						new Unit(437, 30, R.string.radiacija_rentgen_r, 436, "x/1000", "x*1000", 1),
						new Unit(438, 30, R.string.radiacija_mikrozivert_zv, 430, "x", "x", 1),
						new Unit(439, 30, R.string.radiacija_millibehr, 438, "x/10", "x*10", 1),
						new Unit(440, 30, R.string.radiacija_millizivert_mzv, 439, "x/100", "x*100", 1),
						new Unit(441, 30, R.string.radiacija_behr, 440, "x/10", "x*10", 1),
						new Unit(442, 30, R.string.radiacija_zivert_zv, 441, "x/100", "x*100", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Density units have orders rising from 1 to 8, then jumping to 15 and 20 with many
			// repeats. Unit 469 links to 468 with x/1 and x*1, which leave values unchanged. Unit
			// 452 applies x*1000000 toward 470, so 3 gives 3000000.
			if (filter == null || filter.contains(31)) {
				result.addAll(Arrays.asList(
						new Unit(449, 31, R.string.plotnostjh_grammsantimetr3, 450, "x/1000", "x*1000", 1),
						new Unit(450, 31, R.string.plotnostjh_kilogrammmetr3, 451, "x/1000", "x*1000", 2),
						new Unit(451, 31, R.string.plotnostjh_grammmetr3, 452, "x/1000", "x*1000", 3),
						new Unit(452, 31, R.string.plotnostjh_milligrammetr3, 470, "x*1000000", "x/1000000", 4),
						new Unit(468, 31, R.string.plotnostjh_tonnametr3, 450, "x/1000", "x*1000", 5),
						new Unit(469, 31, R.string.plotnostjh_kilogrammlitr, 468, "x/1", "x*1", 6),
						new Unit(470, 31, R.string.plotnostjh_grammlitr, 469, "x*1000", "x/1000", 7),
						new Unit(471, 31, R.string.plotnostjh_grammmillilitr, 470, "x/1000", "x*1000", 8),
						new Unit(453, 31, R.string.plotnostjh_uncijagallon_usa, 450, "x/7.49", "x*7.49", 15),
						new Unit(454, 31, R.string.plotnostjh_funtfut3, 450, "x/16.0184633", "x*16.0184633", 15),
						new Unit(455, 31, R.string.plotnostjh_funtdjuym3, 450, "x/27679.91", "x*27679.91", 15),
						new Unit(456, 31, R.string.plotnostjh_vozdukh_na_urovne_morja, 451, "x/1200", "x*1200", 20),
						new Unit(457, 31, R.string.plotnostjh_voda_pri_0oc, 451, "x/999800", "x*999800", 20),
						new Unit(458, 31, R.string.plotnostjh_voda_pri_4oc, 451, "x/1000000", "x*1000000", 20),
						new Unit(459, 31, R.string.plotnostjh_voda_pri_100oc, 451, "x/958400", "x*958400", 20),
						new Unit(460, 31, R.string.plotnostjh_ljed, 451, "x/916700", "x*916700", 20),
						new Unit(461, 31, R.string.plotnostjh_almaz, 451, "x/3500000", "x*3500000", 20),
						new Unit(462, 31, R.string.plotnostjh_zhelezo, 451, "x/7870000", "x*7870000", 20),
						new Unit(463, 31, R.string.plotnostjh_medjh, 451, "x/8940000", "x*8940000", 20),
						new Unit(464, 31, R.string.plotnostjh_serebro, 451, "x/10500000", "x*10500000", 20),
						new Unit(465, 31, R.string.plotnostjh_svinec, 451, "x/11340000", "x*11340000", 20),
						new Unit(466, 31, R.string.plotnostjh_zoloto, 451, "x/19320000", "x*19320000", 20),
						new Unit(467, 31, R.string.plotnostjh_platina, 451, "x/21450000", "x*21450000", 20)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Inductance units are listed with orders 1 to 17 and then 20 to 24. 488 and 473 point
			// at each other, and both 475 and 477 link to 478. Unit 486 applies x/898755200 toward
			// 479, and several other units use x/1, an identity.
			if (filter == null || filter.contains(32)) {
				result.addAll(Arrays.asList(
						new Unit(489, 32, R.string.induktivnostjh_ehksagenri, 484, "x/1000", "x*1000", 1),
						new Unit(484, 32, R.string.induktivnostjh_petagenri, 487, "x/1000", "x*1000", 2),
						new Unit(487, 32, R.string.induktivnostjh_teragenri, 476, "x/1000", "x*1000", 3),
						new Unit(476, 32, R.string.induktivnostjh_gigagenri, 480, "x/1000", "x*1000", 4),
						new Unit(480, 32, R.string.induktivnostjh_megagenri, 479, "x/1000", "x*1000", 5),
						new Unit(479, 32, R.string.induktivnostjh_kilogenri, 474, "x/10", "x*10", 6),
						new Unit(474, 32, R.string.induktivnostjh_gektogenri, 477, "x/10", "x*10", 7),
						new Unit(477, 32, R.string.induktivnostjh_dekagenri, 478, "x/100", "x*100", 8),
						new Unit(475, 32, R.string.induktivnostjh_genri, 478, "x/10", "x*10", 9),
						new Unit(478, 32, R.string.induktivnostjh_decigenri, 493, "x/10", "x*10", 10),
						new Unit(493, 32, R.string.induktivnostjh_santigenri, 482, "x/10", "x*10", 11),
						new Unit(482, 32, R.string.induktivnostjh_milligenri, 481, "x/1000", "x*1000", 12),
						new Unit(481, 32, R.string.induktivnostjh_mikrogenri, 483, "x/1000", "x*1000", 13),
						new Unit(483, 32, R.string.induktivnostjh_nanogenri, 485, "x/1000", "x*1000", 14),
						new Unit(485, 32, R.string.induktivnostjh_pikogenri, 488, "x/1000", "x*1000", 15),
						new Unit(488, 32, R.string.induktivnostjh_femtogenri, 473, "x/1000", "x*1000", 16),
						new Unit(473, 32, R.string.induktivnostjh_attogenri, 488, "x*1000", "x/1000", 17),
						new Unit(472, 32, R.string.induktivnostjh_abgenri, 483, "x/1", "x*1", 20),
						new Unit(486, 32, R.string.induktivnostjh_statgenri, 479, "x/898755200", "x*898755200", 21),
						new Unit(490, 32, R.string.induktivnostjh_veberamper, 475, "x/1", "x*1", 22),
						new Unit(491, 32, R.string.induktivnostjh_edinica_induktivnosti_sgsm, 472, "x/1", "x*1", 23),
						new Unit(492, 32, R.string.induktivnostjh_edinica_induktivnosti_sgseh, 486, "x/1", "x*1", 24)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Acceleration units. 502 and 503 point at each other. Unit 507 links to 509 with
			// x/12, so 24 gives 2. Unit 510 is an identity link to 494, and 513 applies x/9806650
			// toward 499.
			if (filter == null || filter.contains(33)) {
				result.addAll(Arrays.asList(
						new Unit(497, 33, R.string.uskorenie_kilometrsekundu2, 505, "x/10", "x*10", 1),
						new Unit(505, 33, R.string.uskorenie_gektometrsekundu2, 495, "x/10", "x*10", 2),
						new Unit(495, 33, R.string.uskorenie_dekametrsekundu2, 504, "x/10", "x*10", 3),
						new Unit(504, 33, R.string.uskorenie_metrsekundu2, 496, "x/10", "x*10", 4),
						new Unit(496, 33, R.string.uskorenie_decimetrsekundu2, 494, "x/10", "x*10", 5),
						new Unit(494, 33, R.string.uskorenie_santimetrsekundu2, 498, "x/10", "x*10", 6),
						new Unit(498, 33, R.string.uskorenie_millimetrsekundu2, 499, "x/1000", "x*1000", 7),
						new Unit(499, 33, R.string.uskorenie_mikrometrsekundu2, 500, "x/1000", "x*1000", 8),
						new Unit(500, 33, R.string.uskorenie_nanometrsekundu2, 501, "x/1000", "x*1000", 9),
						new Unit(501, 33, R.string.uskorenie_pikometrsekundu2, 502, "x/1000", "x*1000", 10),
						new Unit(502, 33, R.string.uskorenie_femtometrsekundu2, 503, "x/1000", "x*1000", 11),
						new Unit(503, 33, R.string.uskorenie_attometrsekundu2, 502, "x*1000", "x/1000", 12),
						new Unit(506, 33, R.string.uskorenie_miljasekundu2, 498, "x/1609344", "x*1609344", 15),
						new Unit(507, 33, R.string.uskorenie_futsekundu2, 509, "x/12", "x*12", 16),
						new Unit(508, 33, R.string.uskorenie_jardsekundu2, 499, "x/914400", "x*914400", 17),
						new Unit(509, 33, R.string.uskorenie_djuymsekundu2, 499, "x/25400", "x*25400", 18),
						new Unit(510, 33, R.string.uskorenie_galileo_gal, 494, "x/1", "x*1", 19),
						new Unit(513, 33, R.string.uskorenie_uskorenie_svobodnogo_padenija, 499, "x/9806650", "x*9806650", 20)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Molar-mass units. 514 and 515 point at each other. Unit 521 links to 516, and 524 to
			// 519, both with x/2, so 4 gives 2. Unit 525 uses x/8 toward 518.
			if (filter == null || filter.contains(34)) {
				result.addAll(Arrays.asList(
						new Unit(514, 34, R.string.moljarnaja_massa_gramm_na_moljh, 515, "x*1000", "x/1000", 1),
						new Unit(515, 34, R.string.moljarnaja_massa_kilogramm_na_moljh, 514, "x/1000", "x*1000", 1),
						new Unit(516, 34, R.string.moljarnaja_massa_vodorod, 514, "x/1.00794", "x*1.00794", 1),
						new Unit(517, 34, R.string.moljarnaja_massa_kislorod, 514, "x/15.9994", "x*15.9994", 1),
						new Unit(518, 34, R.string.moljarnaja_massa_sera, 514, "x/32.065", "x*32.065", 1),
						new Unit(519, 34, R.string.moljarnaja_massa_khlor, 514, "x/35.453", "x*35.453", 1),
						new Unit(520, 34, R.string.moljarnaja_massa_zhelezo, 514, "x/55.845", "x*55.845", 1),
						new Unit(521, 34, R.string.moljarnaja_massa_molekula_vodoroda, 516, "x/2", "x*2", 1),
						new Unit(522, 34, R.string.moljarnaja_massa_molekula_vodih, 514, "x/18.01528", "x*18.01528", 1),
						new Unit(523, 34, R.string.moljarnaja_massa_stolovaja_soljh_khloristihy_natriy, 514, "x/58.44276928", "x*58.44276928", 1),
						new Unit(524, 34, R.string.moljarnaja_massa_molekula_khlora, 519, "x/2", "x*2", 1),
						new Unit(525, 34, R.string.moljarnaja_massa_molekula_serih, 518, "x/8", "x*8", 1),
						new Unit(526, 34, R.string.moljarnaja_massa_stolovihy_sakhar_sakharoza, 514, "x/342.29648", "x*342.29648", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Four amount-of-substance units, with 616 and 617 pointing at each other. Unit 618
			// links to 617 with x/1000, so 5000 gives 5.
			if (filter == null || filter.contains(35)) {
				result.addAll(Arrays.asList(
						new Unit(616, 35, R.string.kolichestvo_vejshestva_millimoljh, 617, "x*1000", "x/1000", 1),
						new Unit(617, 35, R.string.kolichestvo_vejshestva_moljh, 616, "x/1000", "x*1000", 2),
						new Unit(618, 35, R.string.kolichestvo_vejshestva_kilomoljh, 617, "x/1000", "x*1000", 3),
						new Unit(619, 35, R.string.kolichestvo_vejshestva_funt_moljh, 616, "x/453592.37", "x*453592.37", 4)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Resistance units. 620 and 621 point at each other with x*1000000 and x/1000000.
			// Units 623, 624, 626 and 628 use x/1, and 627 applies x/898755.2 toward 621. Unit 620
			// is the unit FormulaRule 49 names for group 36.
			if (filter == null || filter.contains(36)) {
				result.addAll(Arrays.asList(
						new Unit(620, 36, R.string.ehlektricheskoe_soprot_omom, 621, "x*1000000", "x/1000000", 1),
						new Unit(621, 36, R.string.ehlektricheskoe_soprot_megaommom, 620, "x/1000000", "x*1000000", 2),
						new Unit(622, 36, R.string.ehlektricheskoe_soprot_mikroommkom, 620, "x*1000000", "x/1000000", 3),
						new Unit(623, 36, R.string.ehlektricheskoe_soprot_voljht_na_amperva, 620, "x/1", "x*1", 4),
						new Unit(624, 36, R.string.ehlektricheskoe_soprot_obratnihy_simens1sm, 620, "x/1", "x*1", 5),
						new Unit(625, 36, R.string.ehlektricheskoe_soprot_abomabom, 622, "x*1000", "x/1000", 6),
						new Unit(626, 36, R.string.ehlektricheskoe_soprot_edinica_soprotivlenija_sgsm, 625, "x/1", "x*1", 7),
						new Unit(627, 36, R.string.ehlektricheskoe_soprot_statomstatom, 621, "x/898755.2", "x*898755.2", 8),
						new Unit(628, 36, R.string.ehlektricheskoe_soprot_edinica_soprotivlenija_sgseh, 627, "x/1", "x*1", 9),
						new Unit(629, 36, R.string.ehlektricheskoe_soprot_kvantovannoe_soprotivlenie_kholla, 620, "x/25812.807557", "x*25812.807557", 10)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Resistivity units. 630 leads through 631 to 633, and 633 and 635 point at each
			// other. Unit 634 links to 633 with x/2.54, so 5.08 gives 2. Units 636 and 637 attach
			// to 630 and 635.
			if (filter == null || filter.contains(37)) {
				result.addAll(Arrays.asList(
						new Unit(630, 37, R.string.udeljhn_ehlektrich_soprotivl_om_metromm, 631, "x/100", "x*100", 1),
						new Unit(631, 37, R.string.udeljhn_ehlektrich_soprotivl_om_santimetromsm, 633, "x/1000000", "x*1000000", 2),
						new Unit(632, 37, R.string.udeljhn_ehlektrich_soprotivl_om_djuymomdjuym, 630, "x/0.0254", "x*0.0254", 3),
						new Unit(633, 37, R.string.udeljhn_ehlektrich_soprotivl_mikroom_santimetrmkomsm, 635, "x/1000", "x*1000", 4),
						new Unit(634, 37, R.string.udeljhn_ehlektrich_soprotivl_mikroom_djuymmkomdjuym, 633, "x/2.54", "x*2.54", 5),
						new Unit(635, 37, R.string.udeljhn_ehlektrich_soprotivl_abom_santimetrabomsm, 633, "x*1000", "x/1000", 6),
						new Unit(636, 37, R.string.udeljhn_ehlektrich_soprotivl_statom_na_santimetrstatomsm, 630, "x/8987524324.016", "x*8987524324.016", 7),
						new Unit(637, 37, R.string.udeljhn_ehlektrich_soprotivl_krugovoy_mil_om_na_fut, 635, "x/166.242611301", "x*166.242611301", 8)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Sound-level block with three units. 638 and 639 point at each other, and 638's x/10
			// turns 30 into 3. Unit 640 applies x*0.115129254 toward 639.
			if (filter == null || filter.contains(38)) {
				result.addAll(Arrays.asList(
						new Unit(638, 38, R.string.urovenjh_zvuka_bel_b, 639, "x/10", "x*10", 1),
						new Unit(639, 38, R.string.urovenjh_zvuka_decibel_db, 638, "x*10", "x/10", 2),
						new Unit(640, 38, R.string.urovenjh_zvuka_neper_np, 639, "x*0.115129254", "x/0.115129254", 3)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Angular-acceleration units. 641 and 642 point at each other. Units 643 and 644 link
			// to 641, and 645 links to 644 with x*60, so 2 gives 120.
			if (filter == null || filter.contains(39)) {
				result.addAll(Arrays.asList(
						new Unit(641, 39, R.string.uglovoe_uskorenie_radian_v_sekundu_za_sekundu_rads2, 642, "x/3600", "x*3600", 1),
						new Unit(642, 39, R.string.uglovoe_uskorenie_radian_v_minutu_za_minutu_radmin2, 641, "x/0.00028", "x*0.00028", 2),
						new Unit(643, 39, R.string.uglovoe_uskorenie_oborotov_v_sekundu_za_sekundu_obs2, 641, "x/6.283185", "x*6.283185", 3),
						new Unit(644, 39, R.string.uglovoe_uskorenie_oborotov_v_minutu_za_sekundu_obmins, 641, "x/0.104719755", "x*0.104719755", 4),
						new Unit(645, 39, R.string.uglovoe_uskorenie_oborotov_v_minutu_za_minutu_obmin2, 644, "x*60", "x/60", 5)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Metric-prefix units form a chain with steps of 1000 at both ends and 10 or 100 near
			// the middle. Unit 820 sits after 655 with order 11, while 656 links to 655 with x/100
			// rather than to 820. Following fromBaseFormula from 658 through 657 and 656 to 655
			// turns 1 into 10000.
			if (filter == null || filter.contains(40)) {
				result.addAll(Arrays.asList(
						new Unit(646, 40, R.string.metricheskie_prefiksih_yokto, 647, "x*1000", "x/1000", 1),
						new Unit(647, 40, R.string.metricheskie_prefiksih_cepto, 646, "x/1000", "x*1000", 2),
						new Unit(648, 40, R.string.metricheskie_prefiksih_atto, 647, "x/1000", "x*1000", 3),
						new Unit(649, 40, R.string.metricheskie_prefiksih_femto, 648, "x/1000", "x*1000", 4),
						new Unit(650, 40, R.string.metricheskie_prefiksih_piko, 649, "x/1000", "x*1000", 5),
						new Unit(651, 40, R.string.metricheskie_prefiksih_nano, 650, "x/1000", "x*1000", 6),
						new Unit(652, 40, R.string.metricheskie_prefiksih_mikro, 651, "x/1000", "x*1000", 7),
						new Unit(653, 40, R.string.metricheskie_prefiksih_milli, 652, "x/1000", "x*1000", 8),
						new Unit(654, 40, R.string.metricheskie_prefiksih_santi, 653, "x/10", "x*10", 9),
						new Unit(655, 40, R.string.metricheskie_prefiksih_deci, 654, "x/10", "x*10", 10),
						new Unit(820, 40, R.string.metricheskie_prefiksih_no, 655, "x/10", "x*10", 11),
						new Unit(656, 40, R.string.metricheskie_prefiksih_deka, 655, "x/100", "x*100", 12),
						new Unit(657, 40, R.string.metricheskie_prefiksih_gekto, 656, "x/10", "x*10", 13),
						new Unit(658, 40, R.string.metricheskie_prefiksih_kilo, 657, "x/10", "x*10", 14),
						new Unit(659, 40, R.string.metricheskie_prefiksih_mega, 658, "x/1000", "x*1000", 15),
						new Unit(660, 40, R.string.metricheskie_prefiksih_giga, 659, "x/1000", "x*1000", 16),
						new Unit(661, 40, R.string.metricheskie_prefiksih_tera, 660, "x/1000", "x*1000", 17),
						new Unit(662, 40, R.string.metricheskie_prefiksih_peta, 661, "x/1000", "x*1000", 18),
						new Unit(663, 40, R.string.metricheskie_prefiksih_ehkza, 662, "x/1000", "x*1000", 19),
						new Unit(664, 40, R.string.metricheskie_prefiksih_zetta, 663, "x/1000", "x*1000", 20),
						new Unit(665, 40, R.string.metricheskie_prefiksih_yotta, 664, "x/1000", "x*1000", 21)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Capacitance units. 688 and 689 point at each other. Unit 673 links to 682 with x/10,
			// and 690, 691, 692 and 694 are identity links. From 674, fromBaseFormula x*1000
			// applied four times reaches 678, so 1 becomes 1000000000000.
			if (filter == null || filter.contains(41)) {
				result.addAll(Arrays.asList(
						new Unit(673, 41, R.string.ehlektricheskaja_emkostjh_farad, 682, "x/10", "x*10", 1),
						new Unit(674, 41, R.string.ehlektricheskaja_emkostjh_ehksafarad, 675, "x/1000", "x*1000", 1),
						new Unit(675, 41, R.string.ehlektricheskaja_emkostjh_petafarad, 676, "x/1000", "x*1000", 1),
						new Unit(676, 41, R.string.ehlektricheskaja_emkostjh_terafarad, 677, "x/1000", "x*1000", 1),
						new Unit(677, 41, R.string.ehlektricheskaja_emkostjh_gigafarad, 678, "x/1000", "x*1000", 1),
						new Unit(678, 41, R.string.ehlektricheskaja_emkostjh_megafarad, 679, "x/1000", "x*1000", 1),
						new Unit(679, 41, R.string.ehlektricheskaja_emkostjh_kilofarad, 680, "x/10", "x*10", 1),
						new Unit(680, 41, R.string.ehlektricheskaja_emkostjh_gektofarad, 681, "x/10", "x*10", 1),
						new Unit(681, 41, R.string.ehlektricheskaja_emkostjh_dekafarad, 682, "x/100", "x*100", 1),
						new Unit(682, 41, R.string.ehlektricheskaja_emkostjh_decifarad, 683, "x/10", "x*10", 1),
						new Unit(683, 41, R.string.ehlektricheskaja_emkostjh_santifarad, 684, "x/10", "x*10", 1),
						new Unit(684, 41, R.string.ehlektricheskaja_emkostjh_millifarad, 685, "x/1000", "x*1000", 1),
						new Unit(685, 41, R.string.ehlektricheskaja_emkostjh_mikrofarad, 686, "x/1000", "x*1000", 1),
						new Unit(686, 41, R.string.ehlektricheskaja_emkostjh_nanofarad, 687, "x/1000", "x*1000", 1),
						new Unit(687, 41, R.string.ehlektricheskaja_emkostjh_pikofarad, 688, "x/1000", "x*1000", 1),
						new Unit(688, 41, R.string.ehlektricheskaja_emkostjh_femtofarad, 689, "x/1000", "x*1000", 1),
						new Unit(689, 41, R.string.ehlektricheskaja_emkostjh_attofarad, 688, "x*1000", "x/1000", 1),
						new Unit(690, 41, R.string.ehlektricheskaja_emkostjh_kulon_na_voljht, 673, "x", "x", 1),
						new Unit(691, 41, R.string.ehlektricheskaja_emkostjh_abfarad, 677, "x", "x", 1),
						new Unit(692, 41, R.string.ehlektricheskaja_emkostjh_edinica_emkosti_sgsm, 691, "x", "x", 1),
						new Unit(693, 41, R.string.ehlektricheskaja_emkostjh_statfarad, 687, "x/1.1126", "x*1.1126", 1),
						new Unit(694, 41, R.string.ehlektricheskaja_emkostjh_edinica_emkosti_sgseh, 693, "x", "x", 1)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Cooking units. 802 and 805 point at each other through [func] names, swapped between
			// the two, while the other units are arithmetic. For example, 806 links to 807 with
			// x/16, so 32 gives 2. No unit here uses order 2.
			if (filter == null || filter.contains(43)) {
				result.addAll(Arrays.asList(
						new Unit(801, 43, R.string.cooking_kg, 802, "x/1000", "x*1000", 1),
						new Unit(802, 43, R.string.cooking_gr, 805, "[func]mlToGr", "[func]grToMl", 1),
						new Unit(803, 43, R.string.cooking_l, 804, "x/10", "x*10", 3),
						new Unit(804, 43, R.string.cooking_dl, 805, "x/100", "x*100", 4),
						new Unit(805, 43, R.string.cooking_ml, 802, "[func]grToMl", "[func]mlToGr", 5),
						new Unit(806, 43, R.string.cooking_stakan, 807, "x/16", "x*16", 6),
						new Unit(807, 43, R.string.cooking_stlojka, 809, "x/3", "x*3", 7),
						new Unit(808, 43, R.string.cooking_desertlojka, 805, "x/10", "x*10", 8),
						new Unit(809, 43, R.string.cooking_chaynljka, 805, "x/5", "x*5", 9),
						new Unit(810, 43, R.string.cooking_shepotka, 809, "x*16", "x/16", 10),
						new Unit(811, 43, R.string.cooking_fynt, 802, "x/453.59237", "x*453.59237", 11),
						new Unit(812, 43, R.string.cooking_yncia, 811, "x*16", "x/16", 12),
						new Unit(813, 43, R.string.cooking_jidpinta, 803, "x/0.473176473", "x*0.473176473", 13),
						new Unit(814, 43, R.string.cooking_suhpinta, 803, "x/0.5506104713575", "x*0.5506104713575", 14),
						new Unit(815, 43, R.string.cooking_pintagb, 803, "x/0.56826125", "x*0.56826125", 15),
						new Unit(816, 43, R.string.cooking_jidyncia, 805, "x/29.573531", "x*29.573531", 16),
						new Unit(817, 43, R.string.cooking_jidynciagb, 815, "x*20", "x/20", 17)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Units 901 and 907 use 1/4186.8/x*4186.8 in both fields. Read left to right this
			// equals 1/x, so it is its own inverse: 2 gives 0.5, and 0.5 gives 2. The two point at
			// each other, and 913 links to 914, which links to 907.
			if (filter == null || filter.contains(44)) {
				result.addAll(Arrays.asList(
						new Unit(901, 44, R.string.temp_sgoranija_dzhoul_na_kilogramm, 907, "1/4186.8/x*4186.8", "1/4186.8/x*4186.8", 1),
						new Unit(902, 44, R.string.temp_sgoranija_kilodzhoul_na_kilogramm, 901, "x/1000", "x*1000", 2),
						new Unit(903, 44, R.string.temp_sgoranija_mezhdunarodnaja_kalorija_na_gramm, 902, "x/4.1868", "x*4.1868", 3),
						new Unit(904, 44, R.string.temp_sgoranija_termohimicheskaja_kalorija_na_gramm, 902, "x/4.184", "x*4.184", 4),
						new Unit(905, 44, R.string.temp_sgoranija_brit_termohim_edinica_mezhd_na_funt, 903, "x*1.8", "x/1.8", 5),
						new Unit(906, 44, R.string.temp_sgoranija_brit_termohim_edinica_term_na_funt, 904, "x*1.8", "x/1.8", 6),
						new Unit(907, 44, R.string.temp_sgoranija_kilogramm_na_dzhoul, 901, "1/4186.8/x*4186.8", "1/4186.8/x*4186.8", 7),
						new Unit(908, 44, R.string.temp_sgoranija_kilogramm_na_kilodzhoul, 907, "x*1000", "x/1000", 8),
						new Unit(909, 44, R.string.temp_sgoranija_gramm_na_mezhdunarodnuju_kaloriju, 907, "x*4186.8", "x/4186.8", 9),
						new Unit(910, 44, R.string.temp_sgoranija_gramm_na_termohimicheskuju_kaloriju, 907, "x*4184", "x/4184", 10),
						new Unit(911, 44, R.string.temp_sgoranija_funt_na_mezhdunarodnuju_britanskuju_termicheskuju_edinicu_btu, 909, "x/1.8", "x*1.8", 11),
						new Unit(912, 44, R.string.temp_sgoranija_funt_na_termohimicheskuju_britanskuju_termicheskuju_edinicu_btu, 910, "x/1.8", "x*1.8", 12),
						new Unit(913, 44, R.string.temp_sgoranija_funt_na_loshadinuju_silu_chas, 914, "x/447.3872584108823", "x*447.3872584108823", 13),
						new Unit(914, 44, R.string.temp_sgoranija_gramm_na_metricheskuju_loshadinuju_silu_chas, 907, "x*2647795500", "x/2647795500", 14),
						new Unit(915, 44, R.string.temp_sgoranija_gramm_na_kilovatt_chas, 908, "x*3600000", "x/3600000", 15)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Torque units. 10001 and 10002 point at each other. Unit 10016 is listed first and
			// links to 10001 with x/10. Unit 10013 links to 10012 with x*2000, so 3 gives 6000,
			// and 10014 and 10015 continue with x*12 and x*16.
			if (filter == null || filter.contains(45)) {
				result.addAll(Arrays.asList(
						new Unit(10016, 45, R.string.krut_moment_dekanjuton_metr, 10001, "x/10", "x*10", 1),
						new Unit(10001, 45, R.string.krut_moment_njuton_metr, 10002, "x/100", "x*100", 1),
						new Unit(10002, 45, R.string.krut_moment_njuton_santimetr, 10001, "x*100", "x/100", 2),
						new Unit(10003, 45, R.string.krut_moment_dina_metr, 10002, "x*1000", "x/1000", 3),
						new Unit(10004, 45, R.string.krut_moment_dina_santimetr, 10003, "x*100", "x/100", 4),
						new Unit(10005, 45, R.string.krut_moment_tonna_sily_metr, 10001, "x/9806.65", "x*9806.65", 5),
						new Unit(10006, 45, R.string.krut_moment_tonna_sily_santimetr, 10005, "x*100", "x/100", 6),
						new Unit(10007, 45, R.string.krut_moment_kilogramm_sily_metr, 10006, "x*10", "x/10", 7),
						new Unit(10008, 45, R.string.krut_moment_kilogramm_sily_santimetr, 10007, "x*100", "x/100", 8),
						new Unit(10009, 45, R.string.krut_moment_gramm_sily_metr, 10008, "x*10", "x/10", 9),
						new Unit(10010, 45, R.string.krut_moment_gramm_sily_santimetr, 10009, "x*100", "x/100", 10),
						new Unit(10011, 45, R.string.krut_moment_dlinnaja_tonna_sily_fut, 10001, "x/3037", "x*3037", 11),
						new Unit(10012, 45, R.string.krut_moment_korotkaja_tonna_sily_fut, 10001, "x/2712", "x*2712", 12),
						new Unit(10013, 45, R.string.krut_moment_funt_sily_fut, 10012, "x*2000", "x/2000", 13),
						new Unit(10014, 45, R.string.krut_moment_funt_sily_djujm, 10013, "x*12", "x/12", 14),
						new Unit(10015, 45, R.string.krut_moment_uncija_sily_djujm, 10014, "x*16", "x/16", 15)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Voltage units use x*1000 steps from 11001 down to 11008, and 11008 and 11009 point
			// at each other. Unit 11012 is an identity link to 11005, the unit FormulaRules 49 and
			// 52 name for group 50. Unit 11013 writes its factor with ^.
			if (filter == null || filter.contains(50)) {
				result.addAll(Arrays.asList(
						new Unit(11001, 50, R.string.naprjazhenie_teravolt, 11002, "x/1000", "x*1000", 1),
						new Unit(11002, 50, R.string.naprjazhenie_gigavolt, 11003, "x/1000", "x*1000", 2),
						new Unit(11003, 50, R.string.naprjazhenie_megavolt, 11004, "x/1000", "x*1000", 3),
						new Unit(11004, 50, R.string.naprjazhenie_kilovolt, 11005, "x/1000", "x*1000", 4),
						new Unit(11005, 50, R.string.naprjazhenie_volt, 11006, "x/1000", "x*1000", 5),
						new Unit(11006, 50, R.string.naprjazhenie_millivolt, 11007, "x/1000", "x*1000", 6),
						new Unit(11007, 50, R.string.naprjazhenie_mikrovolt, 11008, "x/1000", "x*1000", 7),
						new Unit(11008, 50, R.string.naprjazhenie_nanovolt, 11009, "x/1000", "x*1000", 8),
						new Unit(11009, 50, R.string.naprjazhenie_pikovolt, 11008, "x*1000", "x/1000", 9),
						new Unit(11010, 50, R.string.naprjazhenie_abvolt, 11008, "x/10", "x*10", 10),
						new Unit(11011, 50, R.string.naprjazhenie_statvolt, 11007, "x/299792500", "x*299792500", 11),
						new Unit(11012, 50, R.string.naprjazhenie_vatt_na_amper, 11005, "x", "x", 12),
						new Unit(11013, 50, R.string.naprjazhenie_plankovskoe_naprjazhenie, 11001, "x/(10^15)", "x*(10^15)", 13),
						new Unit(11014, 50, R.string.naprjazhenie_edinica_jelektricheskogo_potenciala_sgsm, 11008, "x/10", "x*10", 14),
						new Unit(11015, 50, R.string.naprjazhenie_edinica_jelektricheskogo_potenciala_sgsje, 11011, "x", "x", 15)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Charge units. 12003 and 12004 point at each other. Unit 12005 links to 12001 with
			// x/3600, so 7200 gives 2, and it is the unit FormulaRule 52 names for group 51. Unit
			// 12008 is an identity link to 12002.
			if (filter == null || filter.contains(51)) {
				result.addAll(Arrays.asList(
						new Unit(12001, 51, R.string.jelektr_zarjad_kulon, 12002, "x/1000", "x*1000", 1),
						new Unit(12002, 51, R.string.jelektr_zarjad_millikulon, 12003, "x/1000", "x*1000", 2),
						new Unit(12003, 51, R.string.jelektr_zarjad_mikrokulon, 12004, "x/1000", "x*1000", 3),
						new Unit(12004, 51, R.string.jelektr_zarjad_nanokulon, 12003, "x*1000", "x/1000", 4),
						new Unit(12005, 51, R.string.jelektr_zarjad_amper_chas, 12001, "x/3600", "x*3600", 5),
						new Unit(12006, 51, R.string.jelektr_zarjad_milliamper_chas, 12002, "x/3600", "x*3600", 6),
						new Unit(12007, 51, R.string.jelektr_zarjad_amper_sekunda, 12008, "x/1000", "x*1000", 7),
						new Unit(12008, 51, R.string.jelektr_zarjad_milliamper_sekunda, 12002, "x", "x", 8),
						new Unit(12009, 51, R.string.jelektr_zarjad_faradej, 12001, "x/96485.3415", "x*96485.3415", 9),
						new Unit(12010, 51, R.string.jelektr_zarjad_jelementarnyj_jelektricheskij_zarjad, 12001, "x/(1.6021766208*(10^-19))", "x*(1.6021766208*(10^-19))", 10)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Kinematic-viscosity units. 13002 and 13003 point at each other, and 13005 is an
			// identity link to 13002. Unit 13022 links to 13002 with x/929.0304, and 13024 links
			// to 13022 with x*144, so 2 gives 288.
			if (filter == null || filter.contains(53)) {
				result.addAll(Arrays.asList(
						new Unit(13001, 53, R.string.kinemat_vjazkost_kvadratnyj_metr_v_sekundu, 13002, "x/10000", "x*10000", 1),
						new Unit(13002, 53, R.string.kinemat_vjazkost_kvadratnyj_santimetr_v_sekundu, 13003, "x/100", "x*100", 2),
						new Unit(13003, 53, R.string.kinemat_vjazkost_kvadratnyj_millimetr_v_sekundu, 13002, "x*100", "x/100", 3),
						new Unit(13004, 53, R.string.kinemat_vjazkost_kvadratnyj_metr_v_chas, 13001, "x*3600", "x/3600", 4),
						new Unit(13005, 53, R.string.kinemat_vjazkost_stoks, 13002, "x", "x", 5),
						new Unit(13006, 53, R.string.kinemat_vjazkost_jeksastoks, 13007, "x/1000", "x*1000", 6),
						new Unit(13007, 53, R.string.kinemat_vjazkost_petastoks, 13008, "x/1000", "x*1000", 7),
						new Unit(13008, 53, R.string.kinemat_vjazkost_terastoks, 13009, "x/1000", "x*1000", 8),
						new Unit(13009, 53, R.string.kinemat_vjazkost_gigastoks, 13010, "x/1000", "x*1000", 9),
						new Unit(13010, 53, R.string.kinemat_vjazkost_megastoks, 13011, "x/1000", "x*1000", 10),
						new Unit(13011, 53, R.string.kinemat_vjazkost_kilostoks, 13012, "x/10", "x*10", 11),
						new Unit(13012, 53, R.string.kinemat_vjazkost_gektostoks, 13005, "x/100", "x*100", 12),
						new Unit(13013, 53, R.string.kinemat_vjazkost_dekastoks, 13012, "x*10", "x/10", 13),
						new Unit(13014, 53, R.string.kinemat_vjazkost_decistoks, 13013, "x*100", "x/100", 14),
						new Unit(13015, 53, R.string.kinemat_vjazkost_santistoks, 13014, "x*10", "x/10", 15),
						new Unit(13016, 53, R.string.kinemat_vjazkost_millistoks, 13015, "x*10", "x/10", 16),
						new Unit(13017, 53, R.string.kinemat_vjazkost_mikrostoks, 13016, "x*1000", "x/1000", 17),
						new Unit(13018, 53, R.string.kinemat_vjazkost_nanostoks, 13017, "x*1000", "x/1000", 18),
						new Unit(13019, 53, R.string.kinemat_vjazkost_pikostoks, 13018, "x*1000", "x/1000", 19),
						new Unit(13020, 53, R.string.kinemat_vjazkost_femtostoks, 13019, "x*1000", "x/1000", 20),
						new Unit(13021, 53, R.string.kinemat_vjazkost_attostoks, 13020, "x*1000", "x/1000", 21),
						new Unit(13022, 53, R.string.kinemat_vjazkost_kvadratnyj_fut_v_sekundu, 13002, "x/929.0304", "x*929.0304", 22),
						new Unit(13023, 53, R.string.kinemat_vjazkost_kvadratnyj_fut_v_chas, 13022, "x*3600", "x/3600", 23),
						new Unit(13024, 53, R.string.kinemat_vjazkost_kvadratnyj_djujm_v_sekundu, 13022, "x*144", "x/144", 24)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Dynamic-viscosity units. 14022 and 14023 point at each other. Unit 14001 is an
			// identity link to 14003, and the prefix units 14008 to 14021 chain with steps of
			// 1000, 10 and 100. Unit 14028 links to 14029 with x/3600, so 7200 gives 2.
			if (filter == null || filter.contains(54)) {
				result.addAll(Arrays.asList(
						new Unit(14001, 54, R.string.dinam_vjazkost_paskal_sekunda, 14003, "x", "x", 1),
						new Unit(14002, 54, R.string.dinam_vjazkost_kilogramm_sila_sek_na_kv_metr, 14003, "x/9.80665", "x*9.80665", 2),
						new Unit(14003, 54, R.string.dinam_vjazkost_njuton_sek_na_kv_metr, 14004, "x/1000", "x*1000", 3),
						new Unit(14004, 54, R.string.dinam_vjazkost_millinjuton_sekunda_na_kv_metr, 14005, "x*100", "x/100", 4),
						new Unit(14005, 54, R.string.dinam_vjazkost_gramm_na_santimetr_v_sekundu, 14006, "x", "x", 5),
						new Unit(14006, 54, R.string.dinam_vjazkost_dina_sekunda_na_kv_santimetr, 14007, "x", "x", 6),
						new Unit(14007, 54, R.string.dinam_vjazkost_puaz, 14016, "x/10", "x*10", 7),
						new Unit(14008, 54, R.string.dinam_vjazkost_jeksapuaz, 14009, "x/1000", "x*1000", 8),
						new Unit(14009, 54, R.string.dinam_vjazkost_petapuaz, 14010, "x/1000", "x*1000", 9),
						new Unit(14010, 54, R.string.dinam_vjazkost_terapuaz, 14011, "x/1000", "x*1000", 10),
						new Unit(14011, 54, R.string.dinam_vjazkost_gigapuaz, 14012, "x/1000", "x*1000", 11),
						new Unit(14012, 54, R.string.dinam_vjazkost_megapuaz, 14013, "x/1000", "x*1000", 12),
						new Unit(14013, 54, R.string.dinam_vjazkost_kilopuaz, 14014, "x/10", "x*10", 13),
						new Unit(14014, 54, R.string.dinam_vjazkost_gektopuaz, 14015, "x/10", "x*10", 14),
						new Unit(14015, 54, R.string.dinam_vjazkost_dekapuaz, 14016, "x/100", "x*100", 15),
						new Unit(14016, 54, R.string.dinam_vjazkost_decipuaz, 14017, "x/10", "x*10", 16),
						new Unit(14017, 54, R.string.dinam_vjazkost_santipuaz, 14018, "x/10", "x*10", 17),
						new Unit(14018, 54, R.string.dinam_vjazkost_millipuaz, 14019, "x/1000", "x*1000", 18),
						new Unit(14019, 54, R.string.dinam_vjazkost_mikropuaz, 14020, "x/1000", "x*1000", 19),
						new Unit(14020, 54, R.string.dinam_vjazkost_nanopuaz, 14021, "x/1000", "x*1000", 20),
						new Unit(14021, 54, R.string.dinam_vjazkost_pikopuaz, 14022, "x/1000", "x*1000", 21),
						new Unit(14022, 54, R.string.dinam_vjazkost_femtopuaz, 14023, "x/1000", "x*1000", 22),
						new Unit(14023, 54, R.string.dinam_vjazkost_attopuaz, 14022, "x*1000", "x/1000", 23),
						new Unit(14024, 54, R.string.dinam_vjazkost_funt_sila_sek_na_kv_djujm, 14025, "x/144", "x*144", 24),
						new Unit(14025, 54, R.string.dinam_vjazkost_funt_sila_sek_na_kv_fut, 14026, "x/32.1740485563772", "x*32.1740485563772", 25),
						new Unit(14026, 54, R.string.dinam_vjazkost_paundal_sekunda_na_kv_fut, 14028, "x", "x", 26),
						new Unit(14027, 54, R.string.dinam_vjazkost_slag_na_fut_v_sekundu, 14025, "x", "x", 27),
						new Unit(14028, 54, R.string.dinam_vjazkost_funt_na_fut_v_sekundu, 14029, "x/3600", "x*3600", 28),
						new Unit(14029, 54, R.string.dinam_vjazkost_funt_na_fut_v_chas, 14030, "x*16667518.45936", "x/16667518.45936", 29),
						new Unit(14030, 54, R.string.dinam_vjazkost_rejn, 14001, "x/6890", "x*6890", 30)
						));
				found++;
				if (filter != null && filter.size() <= found) {
					break collect;
				}
			}
			// Last block, so no count or early exit follows it. 15004 and 15005 point at each
			// other. Unit 15001 links to 15002 with x*7, so 2 gives 14, and 15011 applies
			// x/57.295779513 toward 15006.
			if (filter == null || filter.contains(55)) {
				result.addAll(Arrays.asList(
						new Unit(15001, 55, R.string.skorost_vrashhenija_oborot_v_nedelju, 15002, "x*7", "x/7", 1),
						new Unit(15002, 55, R.string.skorost_vrashhenija_oborot_v_sutki, 15003, "x*24", "x/24", 2),
						new Unit(15003, 55, R.string.skorost_vrashhenija_oborot_v_chas, 15004, "x*60", "x/60", 3),
						new Unit(15004, 55, R.string.skorost_vrashhenija_oborot_v_minutu, 15005, "x*60", "x/60", 4),
						new Unit(15005, 55, R.string.skorost_vrashhenija_oborot_v_sekundu, 15004, "x/60", "x*60", 5),
						new Unit(15006, 55, R.string.skorost_vrashhenija_gradus_v_nedelju, 15001, "x*360", "x/360", 6),
						new Unit(15007, 55, R.string.skorost_vrashhenija_gradus_v_sutki, 15006, "x/7", "x*7", 7),
						new Unit(15008, 55, R.string.skorost_vrashhenija_gradus_v_chas, 15007, "x/24", "x*24", 8),
						new Unit(15009, 55, R.string.skorost_vrashhenija_gradus_v_minutu, 15008, "x/60", "x*60", 9),
						new Unit(15010, 55, R.string.skorost_vrashhenija_gradus_v_sekundu, 15009, "x/60", "x*60", 10),
						new Unit(15011, 55, R.string.skorost_vrashhenija_radian_v_nedelju, 15006, "x/57.295779513", "x*57.295779513", 11),
						new Unit(15012, 55, R.string.skorost_vrashhenija_radian_v_sutki, 15011, "x/7", "x*7", 12),
						new Unit(15013, 55, R.string.skorost_vrashhenija_radian_v_chas, 15012, "x/24", "x*24", 13),
						new Unit(15014, 55, R.string.skorost_vrashhenija_radian_v_minutu, 15013, "x/60", "x*60", 14),
						new Unit(15015, 55, R.string.skorost_vrashhenija_radian_v_sekundu, 15014, "x/60", "x*60", 15)
						));
			}
		}
		
		// Returns an empty array when no block matched, for example with an empty filter or one
		// holding only numbers that have no block.
		return result.toArray(new Unit[0]);
	}

}
