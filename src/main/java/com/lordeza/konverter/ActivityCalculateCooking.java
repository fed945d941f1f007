/*
 * Provides a cooking converter screen that turns volume into weight and back for an ingredient
 * picked from a spinner. initInterface builds the layout, toolbar, popup menu and ingredient
 * spinner. The spinner is ordered by per-ingredient pick counts kept in the sort_ingrid table of
 * SettingsDb. Each pick sets the shared ingridient field that mlToGr and grToMl read, and bumps
 * that ingredient's count. Menu entries open the unit sort, visibility and abbreviation screens,
 * and onActivityResult reloads the matching unit data from them by request code.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.Ingredient;
import com.lordeza.konverter.model.IngredientComparator;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Adds the ingredient density step to the inherited unit calculator; most other state (category,
 * sAdapter, viewFav) comes from ActivityCalculate.
 */
public class ActivityCalculateCooking extends ActivityCalculate {
	/**
	 * Assigned in initSpinner from R.id.spinner; its entries come from the sorted ingredient
	 * array, in the same order.
	 */
	Spinner viewSpinner;
	/**
	 * Currently chosen ingredient, replaced on every spinner selection; both conversion methods
	 * divide or multiply by its factor, so it must be set before either is called.
	 */
	Ingredient ingridient;


	/**
	 * Converts millilitres to grams by multiplying by the ingredient factor, e.g. 200 ml of an
	 * ingredient with factor 0.55 gives 200 * 0.55 = 110.0 g.
	 */
	public Object mlToGr (Object value){
		// Values that are neither Double nor String leave this at 0, so the result is 0; a String
		// that is not a number throws NumberFormatException from parseDouble.
		double ml = 0;
		if (value instanceof Double)
			ml = (Double)value;
		else if (value instanceof String)
			ml = Double.parseDouble((String)value);
		return ml * ingridient.factor;
	}

	/**
	 * Inverse of mlToGr, dividing grams by the factor, e.g. 110 g with factor 0.55 gives 110 /
	 * 0.55 = 200.0 ml; it accepts and defaults its input the same way.
	 */
	public Object grToMl (Object value){
		double gr = 0;
		if (value instanceof Double)
			gr = (Double)value;
		else if (value instanceof String)
			gr = Double.parseDouble((String)value);
		// Every factor in the ingredient table is above zero (the smallest is 0.05), so this
		// division never divides by zero for a listed ingredient.
		return gr / ingridient.factor;
	}
	@Override
	public void initCalculate() {
		// Set before the super call, so whatever super.initCalculate does with category.module
		// already finds this activity and its conversion methods.
		category.module = this;
		super.initCalculate();
	}

	@Override
	public void initInterface() {
		// The cooking layout must be inflated first, because every later step looks up its views
		// with findViewById.
		setContentView(R.layout.activity_calculate_cooking);
		startRefresh(false);
		((TextView)findViewById(R.id.toolbar_title)).setText(category.name);
		ImageView logo = (ImageView)findViewById(R.id.toolbar_logo);
		SettingsDb db = SettingsDb.getInstance(this);
		// The toolbar logo follows the showImages setting: it is shown with the category icon when
		// set, and removed from layout with GONE otherwise.
		if (db.showImages){
			logo.setVisibility(View.VISIBLE);
			logo.setImageDrawable(category.loadIcon(this));
		}
		else{
			logo.setVisibility(View.GONE);
		}
		initAds();
		// initAdapter runs before initSpinner because the spinner's selection listener reads
		// sAdapter.selectedItem.
		initAdapter();
		initSpinner();
		initMenu();
		initSearch();
		initKeyboard();
	}

	@Override
	public void initMenu() {
		final View viewMenu = findViewById(R.id.toolbar_menu);
		final PopupMenu popupMenu = new PopupMenu(this, viewMenu);
		popupMenu.inflate(R.menu.menu_cooking);
		// Kept in the viewFav field so the favourite check mark can be refreshed after each
		// toggle.
		viewFav = popupMenu.getMenu().findItem(R.id.action_favorite);
		viewFav.setChecked(category.isFavorite(this));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent;
				switch (item.getItemId()) {
				// Request code 1 marks the sort screen; onActivityResult reloads unit order for
				// it.
				case R.id.action_change_sort:
					intent = new Intent(ActivityCalculateCooking.this, ActivityUnitSort.class);
					intent.putExtra("units",category.units);
					startActivityForResult(intent, 1);
					return true;
				// Request code 0 marks the visibility screen; onActivityResult reloads visibility
				// and re-selects the current unit.
				case R.id.action_change_visibility:
					intent = new Intent(ActivityCalculateCooking.this, ActivityUnitVisibility.class);
					intent.putExtra("units",category.units);
					startActivityForResult(intent, 0);
					return true;
				// Request code 3 marks the abbreviation screen; onActivityResult reloads
				// abbreviations and re-applies the adapter filter.
				case R.id.action_change_abbreviation:
					intent = new Intent(ActivityCalculateCooking.this, ActivityUnitAbbreviation.class);
					intent.putExtra("units",category.units);
					startActivityForResult(intent, 3);
					return true;
				case R.id.action_favorite:
					// toggleFavorite returns true when the category was added, which picks the
					// toast text and decides whether the analytics event is sent.
					boolean addFav = category.toggleFavorite(ActivityCalculateCooking.this, (MainApp)getApplication());
					Toast.makeText(ActivityCalculateCooking.this, addFav? getText(R.string.calculate_favorites_add): getText(R.string.calculate_favorites_dell), Toast.LENGTH_SHORT).show();
					// The check mark is read back from category.isFavorite rather than taken from
					// addFav, so it shows the stored state after the toggle.
					viewFav.setChecked(category.isFavorite(ActivityCalculateCooking.this));
					if (addFav)
						((MainApp)getApplication()).sendLabeledEvent("favorite", "add",category.name);
					return true;
				default:
					// Returning false for unknown items leaves them to other handlers.
					return false;
				}

			}
		});
		viewMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
	}

	/**
	 * Builds the ingredient spinner: it loads stored pick counts, sorts the fixed ingredient table
	 * with them and binds the names in that order. The listener then keeps the selection, the pick
	 * counts and the calculator's unit selection in step.
	 */
	public void initSpinner (){
		viewSpinner = (Spinner)findViewById(R.id.spinner);

		// Each entry holds an id, a string resource for the name, the ml-to-gram factor used by
		// the conversion methods and a fourth number. The ids are the keys stored in sort_ingrid,
		// so changing an id detaches the ingredient from its saved count.
		final Ingredient[] ingredients = new Ingredient[]{
				new Ingredient(1, R.string.ingr_abrikosysushenye, 0.64, 279),
				new Ingredient(2, R.string.ingr_anchousy, 1.02, 135),
				new Ingredient(3, R.string.ingr_arahisdroblenyj, 0.68, 555),
				new Ingredient(4, R.string.ingr_arahisobzharennyjvmasle, 0.64, 626),
				new Ingredient(5, R.string.ingr_arahisovoemaslo, 0.76, 530),
				new Ingredient(6, R.string.ingr_arahisovoemaslozhidkoe, 0.92, 899),
				new Ingredient(7, R.string.ingr_baziliksuhoj, 0.11, 251),
				new Ingredient(8, R.string.ingr_bambukarostki, 1.14, 20),
				new Ingredient(9, R.string.ingr_bananynarezannye, 0.76, 87),
				new Ingredient(10, R.string.ingr_bananyrastertye, 0.97, 87),
				new Ingredient(11, R.string.ingr_biskvitnajasmes, 0.55, 366),
				new Ingredient(12, R.string.ingr_bobysuhie, 0.85, 59),
				new Ingredient(13, R.string.ingr_brazilskijorehcelnyj, 0.64, 656),
				new Ingredient(14, R.string.ingr_vanilnyevaflitolchenye, 0.68, 513),
				new Ingredient(15, R.string.ingr_vanilnyjjekstrakt, 1.137, 288),
				new Ingredient(16, R.string.ingr_voda, 1.0, 0),
				new Ingredient(17, R.string.ingr_gvozdikamolotaja, 0.4, 274),
				new Ingredient(18, R.string.ingr_gvozdikacelnaja, 0.38, 323),
				new Ingredient(19, R.string.ingr_govjadinavarenaja, 0.97, 300),
				new Ingredient(20, R.string.ingr_govjadinasyraja, 0.93, 191),
				new Ingredient(21, R.string.ingr_gorohdroblenyj, 0.85, 299.15),
				new Ingredient(22, R.string.ingr_gorohsyroj, 0.64, 73),
				new Ingredient(23, R.string.ingr_gorchicagotovaja, 1.06, 194),
				new Ingredient(24, R.string.ingr_gorchcaporoshok, 0.49, 378),
				new Ingredient(25, R.string.ingr_gorchicasemja, 0.64, 474),
				new Ingredient(26, R.string.ingr_greckieorehidroblenye, 0.49, 662),
				new Ingredient(27, R.string.ingr_greckieorehiochishhennye, 0.51, 662),
				new Ingredient(28, R.string.ingr_greckieorehitolchenye, 0.36, 662),
				new Ingredient(29, R.string.ingr_grechnevajakrupa, 0.72, 137),
				new Ingredient(30, R.string.ingr_gribdrevesnyj, 0.42, 20),
				new Ingredient(31, R.string.ingr_gribykitajskiechernye, 0.21, 108.5),
				new Ingredient(32, R.string.ingr_gribyporezannyelomtikami, 0.28, 27),
				new Ingredient(33, R.string.ingr_gribyrublenye, 0.32, 27),
				new Ingredient(34, R.string.ingr_gribycelye, 0.25, 27),
				new Ingredient(35, R.string.ingr_drozhzhiaktivnyesuhie, 0.638, 410),
				new Ingredient(36, R.string.ingr_zhelatin, 0.93, 355),
				new Ingredient(37, R.string.ingr_zarodyshipshenicy, 0.53, 335),
				new Ingredient(38, R.string.ingr_zemljanika, 0.64, 40),
				new Ingredient(39, R.string.ingr_zefirmelkij, 0.21, 295),
				new Ingredient(40, R.string.ingr_izjum, 0.64, 273),
				new Ingredient(41, R.string.ingr_imbirgranulirovannyj, 1.02, 347),
				new Ingredient(42, R.string.ingr_imbirmolotyj, 0.51, 347),
				new Ingredient(43, R.string.ingr_imbirsvezhij, 0.97, 80),
				new Ingredient(44, R.string.ingr_inzhirsushenyj, 0.7, 335),
				new Ingredient(45, R.string.ingr_jogurt, 1.0365, 75),
				new Ingredient(46, R.string.ingr_kakaoporoshok, 0.47, 289),
				new Ingredient(47, R.string.ingr_kapustacvetnaja, 0.97, 30),
				new Ingredient(48, R.string.ingr_kapustarublennaja, 1.44, 31),
				new Ingredient(49, R.string.ingr_kartofelvarenyjkubikami, 0.85, 80),
				new Ingredient(50, R.string.ingr_kartofellomtikisyroj, 0.76, 80),
				new Ingredient(51, R.string.ingr_kartofelnoepjure, 0.89, 81.7),
				new Ingredient(52, R.string.ingr_kastorovoemaslo, 0.95, 899),
				new Ingredient(53, R.string.ingr_kashamannaja, 0.76, 77),
				new Ingredient(54, R.string.ingr_kedrovyjoreh, 0.53, 680),
				new Ingredient(55, R.string.ingr_keshjuzharenyjvmasle, 0.47, 647),
				new Ingredient(56, R.string.ingr_kishmish, 0.64, 285),
				new Ingredient(57, R.string.ingr_kljukva, 0.42, 27),
				new Ingredient(58, R.string.ingr_kokosrublenyj, 0.32, 354.1),
				new Ingredient(59, R.string.ingr_koricamolotaja, 0.51, 247),
				new Ingredient(60, R.string.ingr_kofemolotyj, 0.38, 200.6),
				new Ingredient(61, R.string.ingr_koferastvorimyj, 0.23, 94),
				new Ingredient(62, R.string.ingr_krahmal, 0.76, 300),
				new Ingredient(63, R.string.ingr_krekerkroshka, 0.38, 352),
				new Ingredient(64, R.string.ingr_krekerkusochki, 0.25, 352),
				new Ingredient(65, R.string.ingr_kukuruznyjsirop, 1.48, 286),
				new Ingredient(66, R.string.ingr_kunzhutsemena, 0.68, 565),
				new Ingredient(67, R.string.ingr_kurkumatolchenaja, 0.59, 354),
				new Ingredient(68, R.string.ingr_lapshajaichnaja, 0.38, 303.7),
				new Ingredient(69, R.string.ingr_lesnyeorehicelnye, 0.72, 701),
				new Ingredient(70, R.string.ingr_lukshalot, 1.05, 72),
				new Ingredient(71, R.string.ingr_lukzelenyjpero, 0.21, 19),
				new Ingredient(72, R.string.ingr_lukizmelchennyj, 0.85, 19),
				new Ingredient(73, R.string.ingr_luknarezannyjlomtikami, 0.55, 41),
				new Ingredient(74, R.string.ingr_lukrublenyj, 0.65, 41),
				new Ingredient(75, R.string.ingr_majonez, 0.95, 624),
				new Ingredient(76, R.string.ingr_mak, 0.55, 505),
				new Ingredient(77, R.string.ingr_makaronypasta, 0.45, 344),
				new Ingredient(78, R.string.ingr_mannajakrupa, 0.75, 328),
				new Ingredient(79, R.string.ingr_marantamuka, 0.95, 65),
				new Ingredient(80, R.string.ingr_margarin, 0.95, 743),
				new Ingredient(81, R.string.ingr_margarinrastoplennyj, 0.85, 705.85),
				new Ingredient(82, R.string.ingr_margarintverdyj, 0.95, 743),
				new Ingredient(83, R.string.ingr_marmelad, 0.65, 305),
				new Ingredient(84, R.string.ingr_masloslivochnoe, 0.95, 747),
				new Ingredient(85, R.string.ingr_masloolivkovoe, 0.95, 898),
				new Ingredient(86, R.string.ingr_maslorastitelnoe, 0.85, 899),
				new Ingredient(87, R.string.ingr_med, 1.45, 329),
				new Ingredient(88, R.string.ingr_mindaltolchenyj, 0.35, 643),
				new Ingredient(89, R.string.ingr_mindalcelnyj, 0.75, 643),
				new Ingredient(90, R.string.ingr_moloko, 1.05, 64),
				new Ingredient(91, R.string.ingr_molokosgushhenoe, 0.95, 320),
				new Ingredient(92, R.string.ingr_molokosuhoe, 0.45, 469.2),
				new Ingredient(93, R.string.ingr_mukakukuruznaja, 0.65, 331),
				new Ingredient(94, R.string.ingr_mukakukuruznajagolubaja, 0.55, 330),
				new Ingredient(95, R.string.ingr_mukakukuruznajamelkaja, 0.75, 330),
				new Ingredient(96, R.string.ingr_mukabobovaja, 0.55, 337),
				new Ingredient(97, R.string.ingr_mukagrechnevaja, 0.75, 353),
				new Ingredient(98, R.string.ingr_mukakartofelnaja, 0.75, 357),
				new Ingredient(99, R.string.ingr_mukamindalnaja, 0.405, 602),
				new Ingredient(100, R.string.ingr_mukapshenichnaja, 0.55, 342),
				new Ingredient(101, R.string.ingr_mukarzhanaja, 0.35, 298),
				new Ingredient(102, R.string.ingr_mukarisovaja, 0.65, 329.46),
				new Ingredient(103, R.string.ingr_oves, 0.65, 389),
				new Ingredient(104, R.string.ingr_ovsjanajakrupasyraja, 0.35, 342),
				new Ingredient(105, R.string.ingr_ovsjanyehlopja, 0.35, 366),
				new Ingredient(106, R.string.ingr_olivkirublenye, 0.75, 115),
				new Ingredient(107, R.string.ingr_orehipekandroblenye, 0.55, 691),
				new Ingredient(108, R.string.ingr_orehipekanochishhennye, 0.55, 691),
				new Ingredient(109, R.string.ingr_orehipekantolchenye, 0.45, 691),
				new Ingredient(110, R.string.ingr_otrubineprosejannye, 0.25, 165),
				new Ingredient(111, R.string.ingr_palmovoemaslo, 0.95, 899),
				new Ingredient(112, R.string.ingr_patoka, 1.45, 296),
				new Ingredient(113, R.string.ingr_pahta, 1.0355, 40),
				new Ingredient(114, R.string.ingr_pahtasuhaja, 0.485, 40),
				new Ingredient(115, R.string.ingr_perecchillirublenyj, 0.75, 40),
				new Ingredient(116, R.string.ingr_perecgoroshkombelyj, 0.65, 296),
				new Ingredient(117, R.string.ingr_perecgoroshkomchernyj, 0.55, 252),
				new Ingredient(118, R.string.ingr_pereckrasnyj, 0.45, 27),
				new Ingredient(119, R.string.ingr_petrushkasvezhaja, 0.15, 49),
				new Ingredient(120, R.string.ingr_pechenekroshkasvezhaja, 0.35, 417),
				new Ingredient(121, R.string.ingr_prjanostipripravy, 0.45, 0),
				new Ingredient(122, R.string.ingr_razryhlitel, 0.75, 79),
				new Ingredient(123, R.string.ingr_risdikij, 0.65, 100),
				new Ingredient(124, R.string.ingr_rissvarennyjnaparu, 0.65, 151),
				new Ingredient(125, R.string.ingr_rissyroj, 0.85, 280),
				new Ingredient(126, R.string.ingr_salo, 0.95, 797),
				new Ingredient(127, R.string.ingr_saharpesok, 0.85, 398),
				new Ingredient(128, R.string.ingr_sahargranulirovannyj, 0.85, 387),
				new Ingredient(129, R.string.ingr_saharkonditerskij, 0.55, 595),
				new Ingredient(130, R.string.ingr_saharkorichnevyj, 0.72, 398),
				new Ingredient(131, R.string.ingr_saharnajapudra, 0.55, 399),
				new Ingredient(132, R.string.ingr_selderejsemena, 0.55, 392),
				new Ingredient(133, R.string.ingr_sladkijkartofelvarenyj, 1.05, 61),
				new Ingredient(134, R.string.ingr_sladkijkartofelsyroj, 0.75, 86),
				new Ingredient(135, R.string.ingr_slivki, 0.995, 206),
				new Ingredient(136, R.string.ingr_smetana, 0.55, 206),
				new Ingredient(137, R.string.ingr_smorodina, 0.65, 44),
				new Ingredient(138, R.string.ingr_sodapishhevaja, 0.85, 0),
				new Ingredient(139, R.string.ingr_sol, 1.05, 0),
				new Ingredient(140, R.string.ingr_spagettisyrye, 0.55, 31),
				new Ingredient(141, R.string.ingr_syrdzhektertyj, 0.55, 384),
				new Ingredient(142, R.string.ingr_syrkolbitertyj, 0.45, 394),
				new Ingredient(143, R.string.ingr_syrkottazh, 0.95, 98),
				new Ingredient(144, R.string.ingr_syrparmezantertyj, 0.75, 392),
				new Ingredient(145, R.string.ingr_syrcheddertertyj, 0.55, 380),
				new Ingredient(146, R.string.ingr_syrmjagkijkrem, 1.05, 248.6),
				new Ingredient(147, R.string.ingr_tartarsous, 0.65, 464),
				new Ingredient(148, R.string.ingr_tvorogizzhirnogomoloka, 1.06, 236),
				new Ingredient(149, R.string.ingr_tvorogizobezzhirennogomoloka, 1.05, 85),
				new Ingredient(150, R.string.ingr_tolokno, 0.56, 363),
				new Ingredient(151, R.string.ingr_tomatyrublenye, 0.65, 24),
				new Ingredient(152, R.string.ingr_tuneckonservirovannyj, 0.85, 96),
				new Ingredient(153, R.string.ingr_tykvavarenaja, 0.75, 28),
				new Ingredient(154, R.string.ingr_yksus9, 1.0127, 14),
				new Ingredient(155, R.string.ingr_finikirublenye, 0.65, 274),
				new Ingredient(156, R.string.ingr_hlebnyjmjakishsvezhij, 0.25, 300),
				new Ingredient(157, R.string.ingr_hlebnyjmjakishtosternyj, 0.55, 285),
				new Ingredient(158, R.string.ingr_hlopjarisovye, 0.05, 360),
				new Ingredient(159, R.string.ingr_hlopjasuhiezavtraki, 0.55, 372),
				new Ingredient(160, R.string.ingr_cvetkitigrovyhlilij, 0.15, 0),
				new Ingredient(161, R.string.ingr_cedraapelsinanatertaja, 0.35, 16),
				new Ingredient(162, R.string.ingr_cedralimonanatertaja, 0.65, 16),
				new Ingredient(163, R.string.ingr_cukatyapelsinovye, 0.55, 301),
				new Ingredient(164, R.string.ingr_cukatylimonnye, 0.55, 322),
				new Ingredient(165, R.string.ingr_chaj, 0.35, 140.9),
				new Ingredient(166, R.string.ingr_chesnok, 0.65, 149),
				new Ingredient(167, R.string.ingr_chesnokizmelchennyj, 0.65, 149),
				new Ingredient(168, R.string.ingr_chesnoknarezannyjsvezhij, 0.25, 150.1),
				new Ingredient(169, R.string.ingr_chesnokrublenyjsuhoj, 0.05, 149),
				new Ingredient(170, R.string.ingr_chechevica, 0.85, 353),
				new Ingredient(171, R.string.ingr_shokoladgranulirovannuy, 0.426, 305),
				new Ingredient(172, R.string.ingr_shokoladzhidkij, 1.05, 333),
				new Ingredient(173, R.string.ingr_shokoladkusochkami, 0.75, 544),
				new Ingredient(174, R.string.ingr_shokoladtertyj, 0.45, 544),
				new Ingredient(175, R.string.ingr_shpik, 0.75, 840),
				new Ingredient(176, R.string.ingr_shpinatvarenyj, 0.75, 23),
				new Ingredient(177, R.string.ingr_jablokinarezanye, 0.75, 52),
				new Ingredient(178, R.string.ingr_jablokisushenye, 0.35, 231),
				new Ingredient(179, R.string.ingr_jaichnyjbelok, 0.95, 44),
				new Ingredient(180, R.string.ingr_jaichnyjzheltok, 1.15, 358),
				new Ingredient(181, R.string.ingr_jajcavzbitye, 0.95, 168),
				new Ingredient(182, R.string.ingr_jachmensyroj, 0.78, 288),
				new Ingredient(183, R.string.ingr_sokapelsin, 1.045, 36),
				new Ingredient(184, R.string.ingr_soysouce, 1.172, 53),
				new Ingredient(185, R.string.ingr_beer, 1.052, 42),
				new Ingredient(186, R.string.ingr_vodka, 0.953, 235),
				new Ingredient(187, R.string.ingr_ketchup, 1.2, 101),
				new Ingredient(188, R.string.ingr_kukuruzasuh, 0.76, 125),
				new Ingredient(189, R.string.ingr_kofezernazhar, 0.43, 331),
				new Ingredient(190, R.string.ingr_kofezernasvezh, 0.56, 350),
				new Ingredient(191, R.string.ingr_kukuruzakonserv, 0.8, 120),
				new Ingredient(192, R.string.ingr_gorohkonserv, 0.941, 38.4),
				new Ingredient(193, R.string.ingr_ogurcikonserv, 0.891, 16)
		};
		// Maps ingredient id to stored pick count; ids with no row stay absent.
		final HashMap<Integer,Integer> map = new HashMap<Integer, Integer>();


		// stored selection counts decide the order of the ingredient list
		SettingsDb db = SettingsDb.getInstance(this);
		// Opened and closed under the same "loadSort" name; the listener uses its own "saveSort"
		// name for writes.
		SQLiteDatabase database = db.openDatabase("loadSort");
		Cursor cursor = database.query("sort_ingrid", new String[]{"ingrid_id", "views"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// moveToFirst already placed the cursor on row one, so getCount steps with moveToNext
			// visit every row once; an empty table skips the loop.
			for (int i = 0; i < cursor.getCount(); i++) {
				int ingridId = cursor.getInt(cursor.getColumnIndex("ingrid_id"));
				int views = cursor.getInt(cursor.getColumnIndex("views"));
				map.put(ingridId, views);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.closeDatabase("loadSort");
		// Copies each known count onto its ingredient; an ingredient with no stored row keeps the
		// views value it was constructed with.
		for (int i =0;i<ingredients.length;i++){
			Ingredient current = ingredients[i];
			Integer views = map.get(current.id);
			if (views!=null)
				current.views = views;
		}
		// Sorts the array in place, so later indexes into ingredients refer to the sorted order.
		Arrays.sort(ingredients, new IngredientComparator());

		// Built after sorting and in array order, which keeps spinner position i pointing to
		// ingredients[i]; the listener depends on this.
		final List<String> spinnerList = new ArrayList<String>(ingredients.length);
		for (int i =0;i<ingredients.length;i++)
			spinnerList.add(getString(ingredients[i].nameRes));
		// The closed spinner uses the app's own item layout, while the drop-down list uses the
		// platform's simple item layout.
		final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_item, spinnerList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewSpinner.setAdapter(spinnerAdapter);
		viewSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0, the top of the sorted list, is neither logged nor counted, so the
				// initial selection made when the screen opens adds nothing to the statistics.
				if (position != 0)
					((MainApp)getApplication()).sendEvent("select_ingrid", spinnerAdapter.getItem(position));

				// Valid because the adapter list and the array share the same order; position 0
				// still sets the ingredient even though it is not counted.
				ingridient = ingredients[position];
				if (position != 0) {
					// count how often this ingredient was picked
					SettingsDb settingsDb = SettingsDb.getInstance(ActivityCalculateCooking.this);
					SQLiteDatabase sortDatabase = settingsDb.openDatabase("saveSort");
					// Looks up the row for this ingredient id to decide between incrementing an
					// existing count and creating a new one.
					Cursor sortCursor = sortDatabase.query("sort_ingrid", null, "ingrid_id = ?", new String[]{String.valueOf(ingridient.id)}, null, null, null);
					// An existing row is updated to its old count plus one, e.g. a stored 4
					// becomes 5.
					if (sortCursor.moveToFirst()) {
						int views = sortCursor.getInt(sortCursor.getColumnIndex("views"));
						ContentValues values = new ContentValues();
						values.put("views", Integer.valueOf(views + 1));
						sortDatabase.update("sort_ingrid", values, "ingrid_id = ?", new String[]{String.valueOf(ingridient.id)});
					}
					else {
						// First pick of this ingredient: a new row starts its count at 1.
						ContentValues values = new ContentValues();
						values.put("ingrid_id", Integer.valueOf(ingridient.id));
						values.put("views", Integer.valueOf(1));
						sortDatabase.insert("sort_ingrid", null, values);
					}
					sortCursor.close();
					settingsDb.closeDatabase("saveSort");
				}
				// After the ingredient changes, the adapter's selected unit is passed back to
				// calculator.selectUnit; with no selected unit the call is skipped.
				if (sAdapter.selectedItem!=null)
					category.calculator.selectUnit(sAdapter.selectedItem.unitId, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Selects the first entry, the ingredient with the highest rank after sorting, as the
		// starting ingredient.
		viewSpinner.setSelection(0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens change nothing, since all reloads sit inside this
		// check.
		if (resultCode == Activity.RESULT_OK){
			// Visibility changes can hide units, so after the reload the items are reset and the
			// adapter's selected unit, if any, is selected in the calculator again.
			if (requestCode==0){
				UnitItem.loadVisibility(this, category.units);
				sAdapter.setItems(category.units);
				if (sAdapter.selectedItem!=null)
					category.calculator.selectUnit(sAdapter.selectedItem.unitId, false);
			}
			else if (requestCode==1){
				// Only order changed, so the items are reloaded into the adapter without
				// re-selecting a unit.
				UnitItem.loadSort(this, category.units);
				sAdapter.setItems(category.units);
			}
			else if (requestCode==3){
				// Abbreviations change only the text shown, so the adapter re-applies its filter
				// instead of replacing its items.
				UnitItem.loadAbbreviations(this, category.units);
				sAdapter.applyFilter();
			}
		}
	}
}
