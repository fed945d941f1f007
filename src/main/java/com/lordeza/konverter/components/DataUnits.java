/*
 * Builds fresh arrays of category, unit and combined-unit descriptors from hard-coded tables on
 * every call, and keeps no state between calls. getDataCategories filters four fixed groups by
 * group number (1 to 4, not category id) and by parentFilter, which separates root entries from
 * the tree of entries beneath entry 70. getDataUnits filters per-category unit tables by category
 * id, lets exclusion win over inclusion, and returns early once every distinct included id has
 * produced its block. Units point at one another through linkId with a formula and its inverse,
 * getDataCombo ties three units from other categories to each combo category, and
 * DataUnit.getCategoryIdByUnitId maps a unit id back to its category within a given array.
 */
package com.lordeza.konverter.components;

import android.content.Context;

import com.lordeza.konverter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Здесь собраны все данные о типах и единицах измерения
 */
public class DataUnits {

    /**
     * With both lists null nothing is filtered, and the parentFilter of 0 supplied by the next
     * overload keeps only root entries: groups 1 to 3 in full plus entry 70, but none of the
     * entries beneath 70.
     */
    public static DataCategory[] getDataCategories(Context context, String lang) {
        return getDataCategories(context, lang, null, null);
    }

    /**
     * The two lists hold group numbers 1 to 4, not category ids: {3} selects the five TYPE_COMBO
     * entries 46, 47, 48, 49 and 52, whereas {46} selects nothing because no group carries that
     * number.
     */
    public static DataCategory[] getDataCategories(Context context, String lang, int[] idsInclude, int[] idsExclude) {
        // parentFilter 0 means root entries only, so group 4 contributes entry 70 alone even when
        // it is included.
        return getDataCategories(context, lang, idsInclude, idsExclude, 0);
    }

    /**
     * @param parentFilter = 0 - только корневые
     *                       -1 - все включая категории с ссылками на xml
     *                       иное значение - только дочерние
     */
    public static DataCategory[] getDataCategories(Context context, String lang, int[] idsInclude, int[] idsExclude, int parentFilter) {
        // A null lang makes this line read the R.string.lang resource, so context must be non-null
        // in that case; with a non-null lang, context is not touched anywhere in this method.
        if (lang == null) context.getString(R.string.lang);

        // A null list stays null and the tests below read null as no restriction; a non-null but
        // empty include array becomes an empty set, so no group passes and the method returns an
        // empty array. The hash sets turn each group test into a single contains lookup.
        HashSet<Integer> idsInc = idsInclude != null ? new HashSet<>(idsInclude.length) : null;
        // Repeated numbers collapse into one set element, so {1, 1} behaves exactly like {1}.
        if (idsInclude != null) for (int id : idsInclude) idsInc.add(id);
        // An id present in both lists is dropped, because the group tests need the id to be
        // included and not excluded; the child-tree test further down is the one place where
        // parentFilter -1 bypasses both lists.
        HashSet<Integer> idsExc = idsExclude != null ? new HashSet<>(idsExclude.length) : null;
        if (idsExclude != null) for (int id : idsExclude) idsExc.add(id);

        // Entries are appended in a fixed order: group 1, group 2, group 3, entry 70, then the
        // tree beneath 70, and callers see that same order in the returned array.
        ArrayList<DataCategory> result = new ArrayList<>();

        // Group 1 holds the TYPE_CLASSIC entries built by the three-argument constructor; it is
        // added only for parentFilter 0 or -1, so a call with parentFilter 70 skips it entirely.
        // Its ids match the category ids of the unit blocks in getDataUnits, apart from 42, for
        // which getDataUnits has no block.
        if ((idsInc == null || idsInc.contains(1)) && (idsExc == null || !idsExc.contains(1)) && (parentFilter == 0 || (parentFilter == -1)))
            result.addAll(Arrays.asList(new DataCategory[]{
                    new DataCategory(1, R.string.dlina, "length.png"),
                    new DataCategory(2, R.string.vremja, "times.png"),
                    new DataCategory(3, R.string.chastota, "chastota.png"),
                    new DataCategory(4, R.string.davlenie, "davlenie.png"),
                    new DataCategory(5, R.string.massa, "massa.png"),
                    new DataCategory(6, R.string.sila, "sila.png"),
                    new DataCategory(7, R.string.obhhjem, "obem.png"),
                    new DataCategory(8, R.string.ehnergija, "energy.png"),
                    new DataCategory(9, R.string.plojshadjh, "ploshad.png"),
                    new DataCategory(10, R.string.skorostjh, "speed.png"),
                    new DataCategory(11, R.string.ehlektricheskiy_tok, "elektro.png"),
                    new DataCategory(12, R.string.khranenie_dannihkh, "hrandan.png"),
                    new DataCategory(13, R.string.chisla, "number.png"),
                    new DataCategory(14, R.string.mojshnostjh, "moshnost.png"),
                    new DataCategory(17, R.string.temperatura, "thermometer.png"),
                    new DataCategory(19, R.string.uglovihe_velichinih, "ygol.png"),
                    new DataCategory(20, R.string.skorostjh_potoka_obhhjemnaja, "skorost-potok-obem.png"),
                    new DataCategory(21, R.string.sila_sveta, "silasveta.png"),
                    new DataCategory(22, R.string.osvejshjennostjh, "osveshennost.png"),
                    new DataCategory(23, R.string.jarkostjh, "brightness.png"),
                    new DataCategory(24, R.string.raskhod_topliva, "toplivo.png"),
                    new DataCategory(26, R.string.skorostjh_peredachi_dannihkh, "speedtransferdate.png"),
                    new DataCategory(28, R.string.skorostjh_potoka_massovaja, "skorost-potok-mass.png"),
                    new DataCategory(29, R.string.radioaktivnostjh, "radioactive.png"),
                    new DataCategory(30, R.string.radiacija, "radiacia.png"),
                    new DataCategory(31, R.string.plotnostjh, "density.png"),
                    new DataCategory(32, R.string.induktivnostjh, "inductance.png"),
                    new DataCategory(33, R.string.uskorenie, "yskor.png"),
                    new DataCategory(34, R.string.moljarnaja_massa, "molekyl.png"),
                    new DataCategory(35, R.string.kolichestvo_vejshestva, "veshestvo.png"),
                    new DataCategory(36, R.string.ehlektricheskoe_soprotivlenie, "soprotivlen.png"),
                    new DataCategory(37, R.string.udeljhnoe_ehlektricheskoe_soprotivlenie, "ysoprotivlen.png"),
                    new DataCategory(38, R.string.urovenjh_zvuka, "sound.png"),
                    new DataCategory(39, R.string.uglovoe_uskorenie, "yglovdvijenie.png"),
                    new DataCategory(40, R.string.metricheskie_prefiksih, "metrics.png"),
                    new DataCategory(41, R.string.ehlektricheskaja_emkostjh, "el_emkost.png"),
                    new DataCategory(42, R.string.money, "money.png"),
                    new DataCategory(44, R.string.temp_sgoranija, "temp_sgoranija.png"),
                    new DataCategory(45, R.string.krut_moment, "krut_moment.png"),
                    new DataCategory(50, R.string.naprjazhenie, "naprjazhenie.png"),
                    new DataCategory(51, R.string.jelektricheskij_zarjad, "jelektricheskij_zarjad.png")
            }));

        // Group 2 is the single TYPE_WITH_ADDITION entry 43, built with parentId, infoRes and
        // xmlRes all 0; its units come from the block for category 43 in getDataUnits, which must
        // be requested there by the id 43, not by the group number 2.
        if ((idsInc == null || idsInc.contains(2)) && (idsExc == null || !idsExc.contains(2)) && (parentFilter == 0 || (parentFilter == -1)))
            result.addAll(Arrays.asList(new DataCategory[]{
                    new DataCategory(43, DataCategory.TYPE_WITH_ADDITION, R.string.cooking, "cooking.png"),
            }));

        // Group 3 lists the TYPE_COMBO categories; their ids 46, 47, 48, 49 and 52 are exactly the
        // categoryId values of the five DataCombo entries from getDataCombo, and getDataUnits has
        // no unit block for any of them.
        if ((idsInc == null || idsInc.contains(3)) && (idsExc == null || !idsExc.contains(3)) && (parentFilter == 0 || (parentFilter == -1)))
            result.addAll(Arrays.asList(new DataCategory[]{
                    new DataCategory(46, DataCategory.TYPE_COMBO, R.string.skorost_skachivania, "speeddownload.png"),
                    new DataCategory(47, DataCategory.TYPE_COMBO, R.string.toplivo_na_rasstoyanie, "toplivo_na_rasstoyanie.png"),
                    new DataCategory(48, DataCategory.TYPE_COMBO, R.string.skorost_peremeshenia, "skorost_peremeshenia.png"),
                    new DataCategory(49, DataCategory.TYPE_COMBO, R.string.zakon_oma, "zakon_oma.png"),
                    new DataCategory(52, DataCategory.TYPE_COMBO, R.string.jomkost_akkumuljatorov, "jomkost_akkumuljatorov.png"),
            }));

        // Entry 70 is the only root of group 4: the four-argument constructor gives it parentId 0,
        // and the entries whose parentId is 70 hang below it in the list added next.
        if ((idsInc == null || idsInc.contains(4)) && (idsExc == null || !idsExc.contains(4)) && (parentFilter == 0 || (parentFilter == -1)))
            result.addAll(Arrays.asList(new DataCategory[]{
                    new DataCategory(70, DataCategory.TYPE_VIEW_XML_TABLE, R.string.odejda, "odejda.png")
            }));
        // Java binds && tighter than ||, so the condition reads as (group 4 included and not
        // excluded and parentFilter not 0) or parentFilter equal to -1. Thus parentFilter 5 with
        // null lists adds the tree, parentFilter 0 never does, and parentFilter -1 adds it
        // whatever the two lists hold. parentFilter is not compared with any parentId here, so
        // every non-zero value yields the same complete tree rather than the children of one node.
        if ((idsInc == null || idsInc.contains(4)) && (idsExc == null || !idsExc.contains(4)) && parentFilter != 0 || (parentFilter == -1)) {
            // The tree is encoded by parentId: first-level nodes such as 100, 200 and 1500 point
            // at 70, second-level nodes such as 110 point at 100, and leaves such as 111 point at
            // 110. Inner nodes use the five-argument constructor, so their infoRes and xmlRes are
            // 0, while leaves pass a string id for infoRes and a layout id for xmlRes; entries 700
            // and 800 are leaves directly under 70 that pass infoRes 0 with a non-zero xmlRes.
            // Each parent is listed before its children.
            result.addAll(Arrays.asList(new DataCategory[]{
                    //******************ПАЛЬТО И КУРТКИ*****************************
                    new DataCategory(100, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_palto_i_kurtki, "clothes/palto_i_kurtki.png"),
                    new DataCategory(110, DataCategory.TYPE_VIEW_XML_TABLE, 100, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(111, DataCategory.TYPE_VIEW_XML_TABLE, 110, R.string.odejda_myjskie, R.string.odejda_info_palto_i_kyrtki, R.layout.inflate_clothes_palto_i_kyrtki_m, "clothes/palto_i_kyrtki_m.png"),
                    new DataCategory(112, DataCategory.TYPE_VIEW_XML_TABLE, 110, R.string.odejda_jenskie, R.string.odejda_info_palto_i_kyrtki, R.layout.inflate_clothes_palto_i_kyrtki_j, "clothes/palto_i_kyrtki_j.png"),
                    new DataCategory(120, DataCategory.TYPE_VIEW_XML_TABLE, 100, R.string.odejda_adidas, "clothes/adidas.png"),
                    new DataCategory(121, DataCategory.TYPE_VIEW_XML_TABLE, 120, R.string.odejda_myjskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_m, "clothes/palto_i_kyrtki_m.png"),
                    new DataCategory(122, DataCategory.TYPE_VIEW_XML_TABLE, 120, R.string.odejda_jenskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_j, "clothes/palto_i_kyrtki_j.png"),
                    new DataCategory(123, DataCategory.TYPE_VIEW_XML_TABLE, 120, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
                    new DataCategory(124, DataCategory.TYPE_VIEW_XML_TABLE, 120, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
                    new DataCategory(125, DataCategory.TYPE_VIEW_XML_TABLE, 120, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),

                    //******************ФУТБОЛКИ И ПРОЧЕЕ*****************************
                    new DataCategory(200, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_futbolki_i_pr, "clothes/futbolki_i_pr.png"),
                    new DataCategory(210, DataCategory.TYPE_VIEW_XML_TABLE, 200, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(211, DataCategory.TYPE_VIEW_XML_TABLE, 210, R.string.odejda_myjskie, R.string.odejda_futbolki_i_pr, R.layout.inflate_clothes_futbolki_m, "clothes/futbolki_m.png"),
                    new DataCategory(212, DataCategory.TYPE_VIEW_XML_TABLE, 210, R.string.odejda_jenskie, R.string.odejda_futbolki_i_pr, R.layout.inflate_clothes_futbolki_j, "clothes/futbolki_j.png"),
                    new DataCategory(220, DataCategory.TYPE_VIEW_XML_TABLE, 200, R.string.odejda_adidas, "clothes/adidas.png"),
                    new DataCategory(221, DataCategory.TYPE_VIEW_XML_TABLE, 220, R.string.odejda_myjskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_m, "clothes/futbolki_m.png"),
                    new DataCategory(222, DataCategory.TYPE_VIEW_XML_TABLE, 220, R.string.odejda_jenskie, R.string.odejda_info_verhnia_adidas, R.layout.inflate_clothes_verh_adidas_j, "clothes/futbolki_j.png"),
                    new DataCategory(223, DataCategory.TYPE_VIEW_XML_TABLE, 220, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
                    new DataCategory(224, DataCategory.TYPE_VIEW_XML_TABLE, 220, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
                    new DataCategory(225, DataCategory.TYPE_VIEW_XML_TABLE, 220, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),

                    //******************БРЮКИ, ШТАНЫ И ШОРТЫ*****************************
                    new DataCategory(300, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_brjuki_shtany_i_shorty, "clothes/brjuki_shtany_i_shorty.png"),
                    new DataCategory(310, DataCategory.TYPE_VIEW_XML_TABLE, 300, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(311, DataCategory.TYPE_VIEW_XML_TABLE, 310, R.string.odejda_myjskie, R.string.odejda_info_bruki, R.layout.inflate_clothes_bruki_m, "clothes/bruki_m.png"),
                    new DataCategory(312, DataCategory.TYPE_VIEW_XML_TABLE, 310, R.string.odejda_jenskie, R.string.odejda_info_bruki, R.layout.inflate_clothes_bruki_j, "clothes/bruki_j.png"),
                    new DataCategory(320, DataCategory.TYPE_VIEW_XML_TABLE, 300, R.string.odejda_adidas, "clothes/adidas.png"),
                    new DataCategory(321, DataCategory.TYPE_VIEW_XML_TABLE, 320, R.string.odejda_myjskie, R.string.odejda_info_bruki_shorty_nijnee_adidas, R.layout.inflate_clothes_bruki_adidas_m, "clothes/bruki_m.png"),
                    new DataCategory(322, DataCategory.TYPE_VIEW_XML_TABLE, 320, R.string.odejda_jenskie, R.string.odejda_info_bruki_shorty_adidas, R.layout.inflate_clothes_bruki_adidas_j, "clothes/bruki_j.png"),
                    new DataCategory(323, DataCategory.TYPE_VIEW_XML_TABLE, 320, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
                    new DataCategory(324, DataCategory.TYPE_VIEW_XML_TABLE, 320, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
                    new DataCategory(325, DataCategory.TYPE_VIEW_XML_TABLE, 320, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),

                    //*****************РУБАШКИ*****************************
                    new DataCategory(400, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_sorochki_i_rubashki, "clothes/sorochki_i_rubashki.png"),
                    new DataCategory(410, DataCategory.TYPE_VIEW_XML_TABLE, 400, R.string.odejda_myjskie, R.string.odejda_sorochki_i_rubashki, R.layout.inflate_clothes_sorochki_rubashka_m, "clothes/sorochki_rubashka_m.png"),
                    new DataCategory(420, DataCategory.TYPE_VIEW_XML_TABLE, 400, R.string.odejda_jenskie, R.string.odejda_sorochki_i_rubashki, R.layout.inflate_clothes_sorochki_rubashka_j, "clothes/sorochki_rubashka_j.png"),

                    //*******************ДЖИНСЫ*********************************
                    new DataCategory(500, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_dzhinsy, "clothes/dzhinsy.png"),
                    new DataCategory(510, DataCategory.TYPE_VIEW_XML_TABLE, 500, R.string.odejda_myjskie, R.string.odejda_dzhinsy, R.layout.inflate_clothes_jinsy_m, "clothes/jinsy_m.png"),
                    new DataCategory(520, DataCategory.TYPE_VIEW_XML_TABLE, 500, R.string.odejda_jenskie, R.string.odejda_dzhinsy, R.layout.inflate_clothes_jinsy_j, "clothes/jinsy_j.png"),

                    //*******************КОСТЮМЫ, ПИДЖАКИ И ЖАКЕТЫ*********************************
                    new DataCategory(600, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_kostjumy_pidzhaki_i_zhakety, "clothes/kostjumy_pidzhaki_i_zhakety.png"),
                    new DataCategory(610, DataCategory.TYPE_VIEW_XML_TABLE, 600, R.string.odejda_myjskie, R.string.odejda_info_kostum_pijack, R.layout.inflate_clothes_kostum_pidjack_m, "clothes/kostum_pidjack_m.png"),
                    new DataCategory(620, DataCategory.TYPE_VIEW_XML_TABLE, 600, R.string.odejda_jenskie, R.string.odejda_info_kostum_jakety, R.layout.inflate_clothes_kostum_jakety_j, "clothes/kostum_jakety_j.png"),

                    //*******************ЮБКИ*********************************
                    new DataCategory(700, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_jubki, 0, R.layout.inflate_clothes_ubki_j, "clothes/ubki_j.png"),

                    //*******************ПЛАТЬЯ*********************************
                    new DataCategory(800, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_platja, 0, R.layout.inflate_clothes_platie_j, "clothes/platie_j.png"),

                    //*******************НИЖНЕЕ БЕЛЬЕ, ПЛАВКИ И КУПАЛЬНИКИ*********************************
                    new DataCategory(900, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_nizhnee_bele_plavki_i_kupalniki, "clothes/nizhnee_bele_plavki_i_kupalniki.png"),
                    new DataCategory(910, DataCategory.TYPE_VIEW_XML_TABLE, 900, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(911, DataCategory.TYPE_VIEW_XML_TABLE, 910, R.string.odejda_myjskie, R.string.odejda_info_nijnee_belie, R.layout.inflate_clothes_nijnee_m, "clothes/nijnee_m.png"),
                    new DataCategory(912, DataCategory.TYPE_VIEW_XML_TABLE, 910, R.string.odejda_jenskie, R.string.odejda_info_belie_i_kupalnik, R.layout.inflate_clothes_nijnee_j, "clothes/nijnee_j.png"),
                    new DataCategory(920, DataCategory.TYPE_VIEW_XML_TABLE, 900, R.string.odejda_adidas, "clothes/adidas.png"),
                    new DataCategory(921, DataCategory.TYPE_VIEW_XML_TABLE, 920, R.string.odejda_myjskie, R.string.odejda_info_bruki_shorty_nijnee_adidas, R.layout.inflate_clothes_bruki_adidas_m, "clothes/bruki_m.png"),
                    new DataCategory(922, DataCategory.TYPE_VIEW_XML_TABLE, 920, R.string.odejda_myjskie, R.string.odejda_info_plavki_adidas, R.layout.inflate_clothes_plavki_adidas_m, "clothes/nijnee_m.png"),
                    new DataCategory(923, DataCategory.TYPE_VIEW_XML_TABLE, 920, R.string.odejda_jenskie, R.string.odejda_info_belie_i_kupalnik_adidas, R.layout.inflate_clothes_nijnee_adidas_j, "clothes/nijnee_j.png"),

                    //*******************НОСКИ И ГЕТРЫ*********************************
                    new DataCategory(1000, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_noski_i_getry, "clothes/noski_i_getry.png"),
                    new DataCategory(1010, DataCategory.TYPE_VIEW_XML_TABLE, 1000, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(1011, DataCategory.TYPE_VIEW_XML_TABLE, 1010, R.string.odejda_myjskie, R.string.odejda_info_noski, R.layout.inflate_clothes_noski_m, "clothes/noski_m.png"),
                    new DataCategory(1012, DataCategory.TYPE_VIEW_XML_TABLE, 1010, R.string.odejda_jenskie, R.string.odejda_info_noski, R.layout.inflate_clothes_noski_j, "clothes/noski_j"),
                    new DataCategory(1020, DataCategory.TYPE_VIEW_XML_TABLE, 1000, R.string.odejda_adidas, R.string.odejda_noski_i_getry, R.layout.inflate_clothes_noski_adidas, "clothes/noski.png"),

                    //*******************ОБУВЬ*********************************
                    new DataCategory(1100, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_obuv, "clothes/obuv.png"),
                    new DataCategory(1110, DataCategory.TYPE_VIEW_XML_TABLE, 1100, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(1111, DataCategory.TYPE_VIEW_XML_TABLE, 1110, R.string.odejda_myjskie, R.string.odejda_info_obyv, R.layout.inflate_clothes_obyv_m, "clothes/obyv_m.png"),
                    new DataCategory(1112, DataCategory.TYPE_VIEW_XML_TABLE, 1110, R.string.odejda_jenskie, R.string.odejda_info_obyv, R.layout.inflate_clothes_obyv_j, "clothes/obyv_j.png"),
                    new DataCategory(1113, DataCategory.TYPE_VIEW_XML_TABLE, 1110, R.string.odejda_detskie, R.string.odejda_info_obyv, R.layout.inflate_clothes_obyv_d, "clothes/obyv_d.png"),
                    new DataCategory(1120, DataCategory.TYPE_VIEW_XML_TABLE, 1100, R.string.odejda_adidas, "clothes/adidas.png"),
                    new DataCategory(1121, DataCategory.TYPE_VIEW_XML_TABLE, 1120, R.string.odejda_myjskie_jenskie, R.string.odejda_info_obyv_adidas, R.layout.inflate_clothes_obyv_adidas, "clothes/obyv_m.png"),
                    new DataCategory(1122, DataCategory.TYPE_VIEW_XML_TABLE, 1120, R.string.odejda_detskie, R.string.odejda_info_obyv_adidas, R.layout.inflate_clothes_obyv_adidas_d, "clothes/obyv_d.png"),

                    //*******************ШАПКИ И КЕПКИ*********************************
                    new DataCategory(1200, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_shapki_i_kepki, "clothes/shapki_i_kepki.png"),
                    new DataCategory(1210, DataCategory.TYPE_VIEW_XML_TABLE, 1200, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(1211, DataCategory.TYPE_VIEW_XML_TABLE, 1210, R.string.odejda_myjskie, R.string.odejda_info_shapki, R.layout.inflate_clothes_shapki_m, "clothes/shapki_m.png"),
                    new DataCategory(1212, DataCategory.TYPE_VIEW_XML_TABLE, 1210, R.string.odejda_jenskie, R.string.odejda_info_shapki, R.layout.inflate_clothes_shapki_j, "clothes/shapki_j.png"),
                    new DataCategory(1220, DataCategory.TYPE_VIEW_XML_TABLE, 1200, R.string.odejda_adidas, R.string.odejda_shapki_i_kepki, R.layout.inflate_clothes_shapki_adidas, "clothes/shapki_m.png"),

                    //*******************ПЕРЧАТКИ*********************************
                    new DataCategory(1300, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_perchatki, "clothes/perchatki.png"),
                    new DataCategory(1310, DataCategory.TYPE_VIEW_XML_TABLE, 1300, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(1311, DataCategory.TYPE_VIEW_XML_TABLE, 1310, R.string.odejda_myjskie, R.string.odejda_perchatki, R.layout.inflate_clothes_perchatki_m, "clothes/perchatki_m.png"),
                    new DataCategory(1312, DataCategory.TYPE_VIEW_XML_TABLE, 1310, R.string.odejda_jenskie, R.string.odejda_perchatki, R.layout.inflate_clothes_perchatki_j, "clothes/perchatki_j.png"),
                    new DataCategory(1320, DataCategory.TYPE_VIEW_XML_TABLE, 1300, R.string.odejda_adidas, R.string.odejda_perchatki, R.layout.inflate_clothes_perchatki_simple_adidas, "clothes/perchatki_m.png"),

                    //*******************РЕМНИ*********************************
                    new DataCategory(1400, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_remni, "clothes/remni.png"),
                    new DataCategory(1410, DataCategory.TYPE_VIEW_XML_TABLE, 1400, R.string.odejda_osnovnue, "clothes/osnovnoe.png"),
                    new DataCategory(1411, DataCategory.TYPE_VIEW_XML_TABLE, 1410, R.string.odejda_myjskie, R.string.odejda_remni, R.layout.inflate_clothes_remni_m, "clothes/remni_m.png"),
                    new DataCategory(1412, DataCategory.TYPE_VIEW_XML_TABLE, 1410, R.string.odejda_jenskie, R.string.odejda_remni, R.layout.inflate_clothes_remni_j, "clothes/remni_j.png"),
                    new DataCategory(1420, DataCategory.TYPE_VIEW_XML_TABLE, 1400, R.string.odejda_adidas, R.string.odejda_remni, R.layout.inflate_clothes_remni_adidas, "clothes/remni_m.png"),

                    //*******************ДЕТИ ДО 16 ЛЕТ*********************************
                    new DataCategory(1500, DataCategory.TYPE_VIEW_XML_TABLE, 70, R.string.odejda_deti_do_16_let, "clothes/odejda_d.png"),
                    new DataCategory(1521, DataCategory.TYPE_VIEW_XML_TABLE, 1500, R.string.odejda_podrostrki_m, R.string.odejda_info_podrostrki_m_5_16_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_m, "clothes/odejda_podrostk_m.png"),
                    new DataCategory(1522, DataCategory.TYPE_VIEW_XML_TABLE, 1500, R.string.odejda_podrostrki_j, R.string.odejda_info_podrostrki_j_5_15_adidas, R.layout.inflate_clothes_odejda_adidas_podrostk_j, "clothes/odejda_podrostk_j.png"),
                    new DataCategory(1523, DataCategory.TYPE_VIEW_XML_TABLE, 1500, R.string.odejda_detskie, R.string.odejda_info_detskie_0_8_adidas, R.layout.inflate_clothes_odejda_adidas_d, "clothes/odejda_d2.png"),
            }));
        }
        // Converting through a zero-length typed array yields a DataCategory[] sized to the
        // result, which is empty rather than null when no group passed.
        return result.toArray(new DataCategory[0]);
    }

    /**
     * Получить список конвертируемых величин
     *
     * @param lang       - язык
     * @param idsInclude - список категорий, данные которых требуется добавить, = null - добавлять все (idsExclude все равно выполнится)
     * @param idsExclude - список категорий, на которые нельзя добавлять записи (имеет приоритет над idsInclude), = null игнорировать
     */
    public static DataUnit[] getDataUnits(Context context, String lang, int[] idsInclude, int[] idsExclude) {
        // As in getDataCategories, a null lang is replaced by the R.string.lang resource, which
        // needs a non-null context; context is read only in that case.
        if (lang == null) lang = context.getString(R.string.lang);

        // Here the lists hold category ids, the same numbers as DataCategory.id, unlike the group
        // numbers of getDataCategories; null means no restriction, and an empty non-null include
        // array yields an empty result.
        HashSet<Integer> idsInc = idsInclude != null ? new HashSet<>(idsInclude.length) : null;
        // Duplicates collapse, which matters for the early exit below: {5, 5} becomes a set of
        // size 1, so the method returns right after the block for category 5.
        if (idsInclude != null) for (int id : idsInclude) idsInc.add(id);
        HashSet<Integer> idsExc = idsExclude != null ? new HashSet<>(idsExclude.length) : null;
        // Exclusion wins: with {1} included and {1} excluded the first block is skipped and never
        // counted, so the method runs through every remaining test and returns an empty array at
        // the end.
        if (idsExclude != null) for (int id : idsExclude) idsExc.add(id);

        // Units are appended block by block in ascending category order, and within a block in the
        // order written, which is not always ascending by unit id.
        ArrayList<DataUnit> result = new ArrayList<>();
        // число уже добавленных категорий: когда добавлены все запрошенные, выходим досрочно
        int addedCount = 0;

        // Entry 4 links to unit 3 with x/100: a value 250 in unit 3 becomes 2.5 in unit 4, and
        // formulaBack x*100 turns 2.5 back into 250. Units 1 and 2 link to each other, one with
        // x*1000 and the other with x/1000, so neither is a sole starting point of the links.
        if (((idsInc == null) || idsInc.contains(1)) && ((idsExc == null) || !idsExc.contains(1))) {
            // Entries 668 and 670 sit at the end of this block although their ids are far above
            // the rest, so array position, not id, gives the order within a category. Entry 26
            // uses x in both directions, so its value equals that of unit 29.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(1, 1, R.string.dlina_mikrometr_m, 2, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(2, 1, R.string.dlina_millimetr, 1, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(3, 1, R.string.dlina_santimetr, 2, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(4, 1, R.string.dlina_metr, 3, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(5, 1, R.string.dlina_kilometr, 4, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(6, 1, R.string.dlina_djuym, 3, "x/2.54", "x*2.54", "0123456789.-", 1),
                    new DataUnit(7, 1, R.string.dlina_fut, 6, "x/12", "x*12", "0123456789.-", 1),
                    new DataUnit(8, 1, R.string.dlina_jard, 7, "x/3", "x*3", "0123456789.-", 1),
                    new DataUnit(9, 1, R.string.dlina_milja_mezhdunarodnaja, 5, "x/1.609344", "x*1.609344", "0123456789.-", 1),
                    new DataUnit(10, 1, R.string.dlina_arshin, 3, "x/71.12", "x*71.12", "0123456789.-", 1),
                    new DataUnit(11, 1, R.string.dlina_sazhenjh, 4, "x/2.1336", "x*2.1336", "0123456789.-", 1),
                    new DataUnit(12, 1, R.string.dlina_versta, 4, "x/1066.8", "x*1066.8", "0123456789.-", 1),
                    new DataUnit(13, 1, R.string.dlina_svetovoy_god, 4, "x/9460730472580800", "x*9460730472580800", "0123456789.-", 1),
                    new DataUnit(14, 1, R.string.dlina_decimetr, 3, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(15, 1, R.string.dlina_angstrem, 4, "x*10000000000", "x/10000000000", "0123456789.-", 1),
                    new DataUnit(16, 1, R.string.dlina_lokotjh_drevnevostochnihy, 3, "x/45", "x*45", "0123456789.-", 1),
                    new DataUnit(17, 1, R.string.dlina_vershok, 3, "x/4.445", "x*4.445", "0123456789.-", 1),
                    new DataUnit(18, 1, R.string.dlina_junit, 2, "x/44.45", "x*44.45", "0123456789.-", 1),
                    new DataUnit(19, 1, R.string.dlina_ljhje_sukhoputnoe, 4, "x/4445", "x*4445", "0123456789.-", 1),
                    new DataUnit(20, 1, R.string.dlina_pjadjh, 2, "x/177.8", "x*177.8", "0123456789.-", 1),
                    new DataUnit(21, 1, R.string.dlina_furlong, 4, "x/201.16", "x*201.16", "0123456789.-", 1),
                    new DataUnit(22, 1, R.string.dlina_parsek, 4, "x/30856775814913672.78914", "x*30856775814913672.78914", "0123456789.-", 1),
                    new DataUnit(23, 1, R.string.dlina_astronomicheskaja_edinica, 4, "x/149597870700", "x*149597870700", "0123456789.-", 1),
                    new DataUnit(24, 1, R.string.dlina_morskaja_milja_brit, 4, "x/1853.184", "x*1853.184", "0123456789.-", 1),
                    new DataUnit(25, 1, R.string.dlina_morskaja_milja_mezhdunarodnaja, 4, "x/1852", "x*1852", "0123456789.-", 1),
                    new DataUnit(26, 1, R.string.dlina_atomnaja_edinica, 29, "x", "x", "0123456789.-", 1),
                    new DataUnit(27, 1, R.string.dlina_kalibr, 3, "x/0.0254", "x*0.0254", "0123456789.-", 1),
                    new DataUnit(28, 1, R.string.dlina_klassicheskiy_radius_ehlektrona, 4, "x/0.0000000000000281794", "x*0.0000000000000281794", "0123456789.-", 1),
                    new DataUnit(29, 1, R.string.dlina_borovskiy_radius, 4, "x/0.0000000000529177249", "x*0.0000000000529177249", "0123456789.-", 1),
                    new DataUnit(30, 1, R.string.dlina_ehkvatorialjhnihy_radius_zemli, 5, "x/6378.16", "x*6378.16", "0123456789.-", 1),
                    new DataUnit(31, 1, R.string.dlina_poljarnihy_radius_zemli, 5, "x/6356.777", "x*6356.777", "0123456789.-", 1),
                    new DataUnit(32, 1, R.string.dlina_rasstojanie_ot_zemli_do_solnca, 4, "x/149597870700", "x*149597870700", "0123456789.-", 1),
                    new DataUnit(33, 1, R.string.dlina_radius_solnca, 5, "x/6955100", "x*6955100", "0123456789.-", 1),
                    new DataUnit(34, 1, R.string.dlina_plankovskaja_dlina, 54, "x*61879273537330000000000", "x/61879273537330000000000", "0123456789.-", 1),
                    new DataUnit(35, 1, R.string.dlina_khend, 3, "x/10.16", "x*10.16", "0123456789.-", 1),
                    new DataUnit(36, 1, R.string.dlina_palec, 3, "x/1.928", "x*1.928", "0123456789.-", 1),
                    new DataUnit(37, 1, R.string.dlina_ladonjh_brit, 3, "x/7.62", "x*7.62", "0123456789.-", 1),
                    new DataUnit(38, 1, R.string.dlina_lokotjh_shvedskiy, 3, "x/69.44", "x*69.44", "0123456789.-", 1),
                    new DataUnit(39, 1, R.string.dlina_ken_jap, 4, "x/1.818", "x*1.818", "0123456789.-", 1),
                    new DataUnit(40, 1, R.string.dlina_santidjuym, 2, "x/0.254", "x*0.254", "0123456789.-", 1),
                    new DataUnit(41, 1, R.string.dlina_morskaja_sazhenjh, 4, "x/1.8288", "x*1.8288", "0123456789.-", 1),
                    new DataUnit(42, 1, R.string.dlina_tipografskiy_punkt, 2, "x/0.3759", "x*0.3759", "0123456789.-", 1),
                    new DataUnit(43, 1, R.string.dlina_djuym_ssha_geodezicheskiy, 4, "x/0.025400050", "x*0.025400050", "0123456789.-", 1),
                    new DataUnit(44, 1, R.string.dlina_fut_ssha_geodezicheskiy, 4, "x*3.280833333333", "x/3.280833333333", "0123456789.-", 1),
                    new DataUnit(45, 1, R.string.dlina_sazhenjh_ssha_geodezicheskaja, 4, "x/1.829", "x*1.829", "0123456789.-", 1),
                    new DataUnit(46, 1, R.string.dlina_rod_ssha_geodezicheskiy, 4, "x/5.029210058", "x*5.029210058", "0123456789.-", 1),
                    new DataUnit(47, 1, R.string.dlina_rod, 4, "x/5.0292", "x*5.0292", "0123456789.-", 1),
                    new DataUnit(48, 1, R.string.dlina_cheyn_ssha_geodezicheskiy, 4, "x/20.116840234", "x*20.116840234", "0123456789.-", 1),
                    new DataUnit(49, 1, R.string.dlina_farlong_ssha_geodezicheskiy, 4, "x/201.1684", "x*201.1684", "0123456789.-", 1),
                    new DataUnit(50, 1, R.string.dlina_milja_ssha_geodezicheskaja, 4, "x/1609.35", "x*1609.35", "0123456789.-", 1),
                    new DataUnit(51, 1, R.string.dlina_morskaja_liga_brit, 24, "x/3", "x*3", "0123456789.-", 1),
                    new DataUnit(52, 1, R.string.dlina_morskaja_liga_mezhdunarodnaja, 25, "x/3", "x*3", "0123456789.-", 1),
                    new DataUnit(53, 1, R.string.dlina_liga, 4, "x/4828.032", "x*4828.032", "0123456789.-", 1),
                    new DataUnit(54, 1, R.string.dlina_pikometr, 1, "x*1000000", "x/1000000", "0123456789.-", 1),
                    new DataUnit(668, 1, R.string.dlina_kabeljhtov, 4, "x/185.2", "x*185.2", "0123456789.-", 1),
                    new DataUnit(670, 1, R.string.dlina_nanometr, 4, "x*1000000000", "x/1000000000", "0123456789.-", 1),
            }));

            // Only blocks that were actually added are counted, so an included id that is also
            // excluded, or one with no block such as 42, never raises the count.
            addedCount++;
            // Once the count reaches the number of distinct included ids, every requested block is
            // already in result and the remaining tests can be skipped: idsInclude {1} returns
            // here with only the entries above. With a null include list this test is false and
            // every non-excluded block is added.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 59 links to 58 with x/60: 120 in unit 58 gives 2 in unit 59, and x*60 gives 120
        // back. The smallest units form a chain of factors of 1000: 68 links to 67, 67 to 66, 66
        // to 55 and 55 to 56.
        if (((idsInc == null) || idsInc.contains(2)) && ((idsExc == null) || !idsExc.contains(2))) {
            // Entries 63 and 71 carry the same formula x/365.25 against unit 61, so they yield
            // equal values; entry 86 multiplies by an integer literal of 26 digits, far beyond the
            // range of long.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(55, 2, R.string.vremja_nanosekunda, 56, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(56, 2, R.string.vremja_mikrosekunda, 55, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(57, 2, R.string.vremja_millisekund, 56, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(58, 2, R.string.vremja_sekund, 57, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(59, 2, R.string.vremja_minut, 58, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(60, 2, R.string.vremja_chasov, 59, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(61, 2, R.string.vremja_dney, 60, "x/24", "x*24", "0123456789.-", 1),
                    new DataUnit(62, 2, R.string.vremja_nedeljh, 61, "x/7", "x*7", "0123456789.-", 1),
                    new DataUnit(63, 2, R.string.vremja_let, 61, "x/365.25", "x*365.25", "0123456789.-", 1),
                    new DataUnit(64, 2, R.string.vremja_vekov, 63, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(65, 2, R.string.vremja_tihsjacheletiy_millenium, 63, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(66, 2, R.string.vremja_pikosekunda, 55, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(67, 2, R.string.vremja_femtosekunda, 66, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(68, 2, R.string.vremja_attosekunda, 67, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(69, 2, R.string.vremja_mesjac, 61, "x/30.41666666667", "x*30.41666666667", "0123456789.-", 1),
                    new DataUnit(70, 2, R.string.vremja_sinodicheskiy_mesjac, 61, "x/29.5305882", "x*29.5305882", "0123456789.-", 1),
                    new DataUnit(71, 2, R.string.vremja_julianskiy_god, 61, "x/365.25", "x*365.25", "0123456789.-", 1),
                    new DataUnit(72, 2, R.string.vremja_visokosnihy_god, 61, "x/366", "x*366", "0123456789.-", 1),
                    new DataUnit(73, 2, R.string.vremja_tropicheskiy_god, 61, "x/365.24224537", "x*365.24224537", "0123456789.-", 1),
                    new DataUnit(74, 2, R.string.vremja_sidericheskiy_god, 61, "x/365.256360417", "x*365.256360417", "0123456789.-", 1),
                    new DataUnit(75, 2, R.string.vremja_sidericheskiy_denjh, 58, "x/86164.09", "x*86164.09", "0123456789.-", 1),
                    new DataUnit(76, 2, R.string.vremja_sidericheskiy_chas, 75, "x*24", "x/24", "0123456789.-", 1),
                    new DataUnit(77, 2, R.string.vremja_sidericheskaja_minuta, 76, "x*60", "x/60", "0123456789.-", 1),
                    new DataUnit(78, 2, R.string.vremja_sidericheskaja_sekunda, 77, "x*60", "x/60", "0123456789.-", 1),
                    new DataUnit(79, 2, R.string.vremja_fortnayt, 61, "x/14", "x*14", "0123456789.-", 1),
                    new DataUnit(80, 2, R.string.vremja_desjatiletie, 63, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(81, 2, R.string.vremja_pjatiletie, 63, "x/5", "x*5", "0123456789.-", 1),
                    new DataUnit(82, 2, R.string.vremja_semiletie, 63, "x/7", "x*7", "0123456789.-", 1),
                    new DataUnit(83, 2, R.string.vremja_vosjhmiletie, 63, "x/8", "x*8", "0123456789.-", 1),
                    new DataUnit(84, 2, R.string.vremja_devjatiletie, 63, "x/9", "x*9", "0123456789.-", 1),
                    new DataUnit(85, 2, R.string.vremja_pjatnadcatiletie, 63, "x/15", "x*15", "0123456789.-", 1),
                    new DataUnit(86, 2, R.string.vremja_plankovskoe_vremja, 68, "x*18550948324480000000000000", "x/18550948324480000000000000", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {1, 2} returns here: the set holds two distinct ids and both blocks have
            // now been counted.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 113 uses 299792458/x in both directions, which is its own inverse: 299792458 in
        // unit 90 gives 1, and 1 gives 299792458 back. Units 105 to 112 and 114 to 117 reach 113
        // through chains of factors of 10 and 1000, so their values also pass through that
        // reciprocal.
        if (((idsInc == null) || idsInc.contains(3)) && ((idsExc == null) || !idsExc.contains(3))) {
            // Entry 104 uses x both ways against unit 90, so it shows the same number as 90;
            // entries 118 to 120 divide by decimals with many leading zeros, which turns ordinary
            // inputs into very large results.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(87, 3, R.string.chastota_nanogerc, 88, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(88, 3, R.string.chastota_mikrogerc, 87, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(89, 3, R.string.chastota_milligerc, 88, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(90, 3, R.string.chastota_gerc, 89, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(91, 3, R.string.chastota_kilogerc, 90, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(92, 3, R.string.chastota_megagerc, 91, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(93, 3, R.string.chastota_gigagerc, 92, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(94, 3, R.string.chastota_teragerc, 93, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(95, 3, R.string.chastota_ehksagerc, 96, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(96, 3, R.string.chastota_petagerc, 94, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(97, 3, R.string.chastota_gektogerc, 90, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(98, 3, R.string.chastota_dekagerc, 90, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(99, 3, R.string.chastota_decigerc, 100, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(100, 3, R.string.chastota_santigerc, 89, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(101, 3, R.string.chastota_pikogerc, 87, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(102, 3, R.string.chastota_femtogerc, 101, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(103, 3, R.string.chastota_attogerc, 102, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(104, 3, R.string.chastota_ciklov_v_sekundu, 90, "x", "x", "0123456789.-", 1),
                    new DataUnit(105, 3, R.string.chastota_dlina_volnih_v_ehksametrakh, 106, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(106, 3, R.string.chastota_dlina_volnih_v_petametrakh, 107, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(107, 3, R.string.chastota_dlina_volnih_v_terametrakh, 108, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(108, 3, R.string.chastota_dlina_volnih_v_gigametrakh, 109, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(109, 3, R.string.chastota_dlina_volnih_v_megametrakh, 110, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(110, 3, R.string.chastota_dlina_volnih_v_kilometrakh, 111, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(111, 3, R.string.chastota_dlina_volnih_v_gektometrakh, 112, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(112, 3, R.string.chastota_dlina_volnih_v_dekametrakh, 113, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(113, 3, R.string.chastota_dlina_volnih_v_metrakh, 90, "299792458/x", "299792458/x", "0123456789.-", 1),
                    new DataUnit(114, 3, R.string.chastota_dlina_volnih_v_decimetrakh, 115, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(115, 3, R.string.chastota_dlina_volnih_v_santimetrakh, 116, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(116, 3, R.string.chastota_dlina_volnih_v_millimetrakh, 117, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(117, 3, R.string.chastota_dlina_volnih_v_mikrometrakh, 113, "x*1000000", "x/1000000", "0123456789.-", 1),
                    new DataUnit(118, 3, R.string.chastota_komptonovskaja_dlina_volnih_ehlektrona, 113, "x/0.0000000000024263086", "x*0.0000000000024263086", "0123456789.-", 1),
                    new DataUnit(119, 3, R.string.chastota_komptonovskaja_dlina_volnih_protona, 113, "x/0.000000000000001321409847", "x*0.000000000000001321409847", "0123456789.-", 1),
                    new DataUnit(120, 3, R.string.chastota_komptonovskaja_dlina_volnih_neytrona, 113, "x/0.000000000000001319590898", "x*0.000000000000001319590898", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {3} returns here: 1 and 2 are not in the set, so this is the first block
            // counted and the count already equals the set size.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unlike the first three blocks, defNpp here runs 1 to 16 in listing order. Unit 126 links
        // to 125 with x/1000: 1000 in unit 125 gives 1 in unit 126, and 125 uses x against 122, so
        // 125 and 122 show equal values.
        if (((idsInc == null) || idsInc.contains(4)) && ((idsExc == null) || !idsExc.contains(4))) {
            // Entry 134 links to 128, which links to 127, which links to 121, so a value in unit
            // 121 reaches 134 through three formulas: 9.80665 in 121 gives 1 in 127, 0.0001 in 128
            // and 0.000001 in 134.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(121, 4, R.string.davlenie_paskaljh, 122, "x*100", "x/100", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(122, 4, R.string.davlenie_gektopaskaljh, 121, "x/100", "x*100", "0123456789.-", 2),
                    new DataUnit(123, 4, R.string.davlenie_kilopaskaljh, 122, "x/10", "x*10", "0123456789.-", 3),
                    new DataUnit(124, 4, R.string.davlenie_megapaskaljh, 123, "x/1000", "x*1000", "0123456789.-", 4),
                    new DataUnit(125, 4, R.string.davlenie_millibar, 122, "x", "x", "0123456789.-", 5),
                    new DataUnit(126, 4, R.string.davlenie_bar, 125, "x/1000", "x*1000", "0123456789.-", 6),
                    new DataUnit(127, 4, R.string.davlenie_kg_silam2, 121, "x/9.80665", "x*9.80665", "0123456789.-", 7),
                    new DataUnit(128, 4, R.string.davlenie_kg_silasm2, 127, "x/10000", "x*10000", "0123456789.-", 8),
                    new DataUnit(129, 4, R.string.davlenie_fizicheskaja_atmosfera, 121, "x/101325", "x*101325", "0123456789.-", 9),
                    new DataUnit(129, 4, R.string.davlenie_tehnicheskay_atmosfera, 121, "x/98066.5", "x*98066.5", "0123456789.-", 10),
                    new DataUnit(130, 4, R.string.davlenie_funt_sila_na_djuym2_psi, 121, "x/6894.76", "x*6894.76", "0123456789.-", 11),
                    new DataUnit(131, 4, R.string.davlenie_millimetr_rtutnogo_stolba_mmhg, 121, "x/133.3223684", "x*133.3223684", "0123456789.-", 12),
                    new DataUnit(132, 4, R.string.davlenie_metrih_vod_stolba, 121, "x/9806.65", "x*9806.65", "0123456789.-", 13),
                    new DataUnit(133, 4, R.string.davlenie_mm_vod_stolba, 121, "x/9.80665", "x*9.80665", "0123456789.-", 14),
                    new DataUnit(134, 4, R.string.davlenie_kg_silamm2, 128, "x/100", "x*100", "0123456789.-", 15),
                    new DataUnit(696, 4, R.string.davlenie_djuym_rtutnogo_stolba_inhg, 121, "x/3386.389", "x*3386.389", "0123456789.-", 16),
            }));

            addedCount++;
            // A set such as {4, 99} never returns early: 99 has no block, so the count stops at 1
            // of 2 and the method runs on to the final return with the same entries an early exit
            // would give.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // defNpp is 1 for most entries here and 2, 8 or 9 for the last five. Unit 141 links to 140
        // with x/1000: 2500 in unit 140 gives 2.5 in unit 141.
        if (((idsInc == null) || idsInc.contains(5)) && ((idsExc == null) || !idsExc.contains(5))) {
            // Entries 142 and 448 both link to 140, with x/100 and x/50, so 100 in unit 140 gives
            // 1 in unit 142 and 2 in unit 448. Units 135 and 137 link to each other with two
            // separate constants, x/28.349523125 on one side and x/0.0352739619 on the other.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(135, 5, R.string.massa_uncija, 137, "x/28.349523125", "x*28.349523125", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(136, 5, R.string.massa_funt, 137, "x/453.59237", "x*453.59237", "0123456789.-", 1),
                    new DataUnit(137, 5, R.string.massa_gramm, 135, "x/0.0352739619", "x*0.0352739619", "0123456789.-", 1),
                    new DataUnit(138, 5, R.string.massa_mikrogramm, 137, "x*1000000", "x/1000000", "0123456789.-", 1),
                    new DataUnit(139, 5, R.string.massa_milligramm, 138, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(140, 5, R.string.massa_kilogramm, 137, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(141, 5, R.string.massa_tonna, 140, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(143, 5, R.string.massa_funt_troyskiy, 137, "x/373.2417216", "x*373.2417216", "0123456789.-", 1),
                    new DataUnit(144, 5, R.string.massa_uncija_troyskaja, 137, "x/31.1034768", "x*31.1034768", "0123456789.-", 1),
                    new DataUnit(145, 5, R.string.massa_pud, 140, "x/16.3804815", "x*16.3804815", "0123456789.-", 1),
                    new DataUnit(146, 5, R.string.massa_karat, 137, "x/0.2", "x*0.2", "0123456789.-", 1),
                    new DataUnit(147, 5, R.string.massa_gran, 139, "x/64.79891", "x*64.79891", "0123456789.-", 1),
                    new DataUnit(669, 5, R.string.massa_stoun, 140, "x/6.35029318", "x*6.35029318", "0123456789.-", 1),
                    new DataUnit(671, 5, R.string.massa_drakhma_uk, 137, "x/1.77184519905875", "x*1.77184519905875", "0123456789.-", 1),
                    new DataUnit(672, 5, R.string.massa_megatonna, 141, "x/1000000", "x*1000000", "0123456789.-", 1),
                    new DataUnit(142, 5, R.string.massa_centner, 140, "x/100", "x*100", "0123456789.-", 2),// (Russia)
                    new DataUnit(448, 5, R.string.massa_centner_de, 140, "x/50", "x*50", "0123456789.-", 2),// (Germany)
                    new DataUnit(697, 5, R.string.massa_kilonjhjutonkn, 140, "x/101.971621298", "x*101.971621298", "0123456789.-", 8),
                    new DataUnit(850, 5, R.string.massa_lot, 137, "x/12.79725", "x*12.79725", "0123456789.-", 9),
                    new DataUnit(851, 5, R.string.massa_zolotnik, 137, "x/4.266", "x*4.266", "0123456789.-", 9),
            }));

            addedCount++;
            // idsInclude {1, 5} ends here after the first and fifth blocks; the blocks for 2 to 4
            // failed their own tests and were not counted.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 155 links to 151 with x/9.80665: 9.80665 in unit 151 gives 1 in 155. Unit 157
        // multiplies instead, so 1 in unit 151 gives 100000 in unit 157.
        if (((idsInc == null) || idsInc.contains(6)) && ((idsExc == null) || !idsExc.contains(6))) {
            // Units 148 to 154 form a chain in steps of 1000, with 148 and 149 linked to each
            // other: 1000000 in unit 149 gives 1000 in unit 150 and 1 in unit 151.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(148, 6, R.string.sila_nanonjhjuton, 149, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(149, 6, R.string.sila_mikronjhjuton, 148, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(150, 6, R.string.sila_millinjhjuton, 149, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(151, 6, R.string.sila_njhjuton, 150, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(152, 6, R.string.sila_kilonjhjuton, 151, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(153, 6, R.string.sila_meganjhjuton, 152, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(154, 6, R.string.sila_giganjhjuton, 153, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(155, 6, R.string.sila_kilogramm_sila, 151, "x/9.80665", "x*9.80665", "0123456789.-", 1),
                    new DataUnit(156, 6, R.string.sila_paundaljh, 151, "x/0.138255", "x*0.138255", "0123456789.-", 1),
                    new DataUnit(157, 6, R.string.sila_dina, 151, "x*100000", "x/100000", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {6} returns here with only the ten entries of this block.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 162 links to 161 with x/10: 10 in unit 161 gives 1 in 162. Unit 951 links to 163
        // with x/0.25, dividing by a value below 1: 1 in unit 163 gives 4 in unit 951.
        if (((idsInc == null) || idsInc.contains(7)) && ((idsExc == null) || !idsExc.contains(7))) {
            // Entry 695 is listed second with defNpp 1 although its id is large, and defNpp
            // repeats values (11 for both 168 and 701, 12, 13 and 14 for several entries each), so
            // ties are allowed. Unit 701 uses x against 162, so both show the same value.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(158, 7, R.string.obhhjem_mikrolitr, 159, "x*1000", "x/1000", "0123456789.-", 1),       //код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(695, 7, R.string.obhhjem_barreljh_neftjanoy_us, 162, "x/158.988", "x*158.988", "0123456789.-", 1),
                    new DataUnit(159, 7, R.string.obhhjem_millilitr, 158, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(160, 7, R.string.obhhjem_santilitr, 159, "x/10", "x*10", "0123456789.-", 3),
                    new DataUnit(161, 7, R.string.obhhjem_decilitr, 160, "x/10", "x*10", "0123456789.-", 4),
                    new DataUnit(162, 7, R.string.obhhjem_litr, 161, "x/10", "x*10", "0123456789.-", 5),
                    new DataUnit(164, 7, R.string.obhhjem_dekalitr, 162, "x/10", "x*10", "0123456789.-", 6),
                    new DataUnit(165, 7, R.string.obhhjem_gektolitr, 164, "x/10", "x*10", "0123456789.-", 7),
                    new DataUnit(447, 7, R.string.obhhjem_millimetr3, 166, "x*1000", "x/1000", "0123456789.-", 8),
                    new DataUnit(166, 7, R.string.obhhjem_santimetr3, 159, "x", "x", "0123456789.-", 9),
                    new DataUnit(167, 7, R.string.obhhjem_metr3, 166, "x/1000000", "x*1000000", "0123456789.-", 10),
                    new DataUnit(168, 7, R.string.obhhjem_kilometr3, 167, "x/1000000000", "x*1000000000", "0123456789.-", 11),
                    new DataUnit(701, 7, R.string.obhhjem_decimetr3, 162, "x", "x", "0123456789.-", 11),
                    new DataUnit(173, 7, R.string.obhhjem_djuym3, 166, "x/16.387064", "x*16.387064", "0123456789.-", 12),
                    new DataUnit(699, 7, R.string.obhhjem_fyt3, 167, "x/0.02831685", "x*0.02831685", "0123456789.-", 12),
                    new DataUnit(700, 7, R.string.obhhjem_yard3, 167, "x/0.76455", "x*0.76455", "0123456789.-", 12),
                    new DataUnit(163, 7, R.string.obhhjem_gallonssha, 162, "x/3.785", "x*3.785", "0123456789.-", 13),
                    new DataUnit(169, 7, R.string.obhhjem_barreljhssha, 162, "x/119.2", "x*119.2", "0123456789.-", 13),
                    new DataUnit(170, 7, R.string.obhhjem_angl_pinta, 162, "x/0.56826125", "x*0.56826125", "0123456789.-", 13),//pint (U.K.)
                    new DataUnit(171, 7, R.string.obhhjem_zhidkaja_pinta_us, 162, "x/0.473176473", "x*0.473176473", "0123456789.-", 13),//liquid pint (U.S.)
                    new DataUnit(172, 7, R.string.obhhjem_sukhaja_pinta_us, 162, "x/0.5506104713575", "x*0.5506104713575", "0123456789.-", 13),//dry pint (U.S.)
                    new DataUnit(174, 7, R.string.obhhjem_zhidkaja_uncija_us, 166, "x/29.57", "x*29.57", "0123456789.-", 13),
                    new DataUnit(175, 7, R.string.obhhjem_zhidkaja_uncija_uk, 166, "x/28.41", "x*28.41", "0123456789.-", 13),
                    new DataUnit(667, 7, R.string.obhhjem_amerikanskaja_kvarta_dlja_zhidkostey, 162, "x/0.9463", "x*0.9463", "0123456789.-", 14),//американская кварта для жидкостей
                    new DataUnit(950, 7, R.string.obhhjem_kaplja, 159, "x*25", "x/25", "0123456789.-", 13),
                    new DataUnit(951, 7, R.string.obhhjem_kvarta, 163, "x/0.25", "x*0.25", "0123456789.-", 14),
                    new DataUnit(952, 7, R.string.obhhjem_amerikanskaja_suhaja_kvarta, 162, "x/1.1012209", "x*1.1012209", "0123456789.-", 14),
                    new DataUnit(953, 7, R.string.obhhjem_anglijskaja_imperskaja_kvarta, 162, "x/1.1365", "x*1.1365", "0123456789.-", 14),
                    new DataUnit(702, 7, R.string.obhhjem_аnglijskij_bushel, 162, "x/36.36872", "x*36.36872", "0123456789.-", 14),
                    new DataUnit(703, 7, R.string.obhhjem_аmerikanskij_bushel, 162, "x/35.2393", "x*35.2393", "0123456789.-", 14),
            }));

            addedCount++;
            // idsInclude {7, 8} needs two counted blocks, so it passes this point and continues to
            // the block for 8.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 180 links to 179 with x/3600: 3600 in unit 179 gives 1 in 180; 181 then links to
        // 180 with x/1000, so 3600000 in unit 179 gives 1 in unit 181 in two steps.
        if (((idsInc == null) || idsInc.contains(8)) && ((idsExc == null) || !idsExc.contains(8))) {
            // Entry 666 writes its constant as 1.60217657*10^-19 inside parentheses, using ^ with
            // a negative exponent instead of a plain decimal literal.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(176, 8, R.string.ehnergija_dzhouljh, 177, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(177, 8, R.string.ehnergija_kilodzhouljh, 176, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(178, 8, R.string.ehnergija_megadzhouljh, 177, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(179, 8, R.string.ehnergija_vatt_sekunda, 178, "x*1000000", "x/1000000", "0123456789.-", 1),
                    new DataUnit(180, 8, R.string.ehnergija_vatt_chas, 179, "x/3600", "x*3600", "0123456789.-", 1),
                    new DataUnit(181, 8, R.string.ehnergija_kilovatt_chas, 180, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(182, 8, R.string.ehnergija_kalorija, 176, "x/4.1868", "x*4.1868", "0123456789.-", 1),
                    new DataUnit(183, 8, R.string.ehnergija_kilokalorija, 182, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(184, 8, R.string.ehnergija_megakalorija, 183, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(185, 8, R.string.ehnergija_gigakalorija, 184, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(666, 8, R.string.ehnergija_ehlektronvoljht, 176, "x/(1.60217657*10^-19)", "x*(1.60217657*10^-19)", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {8} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 193 links to 191 with x/10000: 10000 in unit 191 gives 1 in 193, and 194 links to
        // 193 with x/100, so 1000000 in unit 191 gives 1 in unit 194.
        if (((idsInc == null) || idsInc.contains(9)) && ((idsExc == null) || !idsExc.contains(9))) {
            // Entry 198 reaches 191 only through 192, applying x/640 on top of x/4046.8564224;
            // entry 203 links to 196 with x, so 203 and 196 show equal values.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(186, 9, R.string.plojshadjh_nanometr2, 187, "x*1000000", "x/1000000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(187, 9, R.string.plojshadjh_mikrometr2, 186, "x/1000000", "x*1000000", "0123456789.-", 1),
                    new DataUnit(188, 9, R.string.plojshadjh_millimetr2, 187, "x/1000000", "x*1000000", "0123456789.-", 1),
                    new DataUnit(189, 9, R.string.plojshadjh_santimetr2, 188, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(190, 9, R.string.plojshadjh_decimetr2, 189, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(191, 9, R.string.plojshadjh_metr2, 190, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(192, 9, R.string.plojshadjh_akr, 191, "x/4046.8564224", "x*4046.8564224", "0123456789.-", 1),
                    new DataUnit(193, 9, R.string.plojshadjh_gektar, 191, "x/10000", "x*10000", "0123456789.-", 1),
                    new DataUnit(194, 9, R.string.plojshadjh_kilometr2, 193, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(195, 9, R.string.plojshadjh_santiar, 191, "x", "x", "0123456789.-", 1),
                    new DataUnit(196, 9, R.string.plojshadjh_sotka, 191, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(197, 9, R.string.plojshadjh_dunam, 191, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(198, 9, R.string.plojshadjh_milja2, 192, "x/640", "x*640", "0123456789.-", 1),
                    new DataUnit(199, 9, R.string.plojshadjh_jard2, 189, "x/8361.2736", "x*8361.2736", "0123456789.-", 1),
                    new DataUnit(200, 9, R.string.plojshadjh_fut2, 189, "x/929.027181314", "x*929.027181314", "0123456789.-", 1),
                    new DataUnit(201, 9, R.string.plojshadjh_djuym2, 189, "x/6.4516", "x*6.4516", "0123456789.-", 1),
                    new DataUnit(202, 9, R.string.plojshadjh_ray, 191, "x/1600", "x*1600", "0123456789.-", 1),
                    new DataUnit(203, 9, R.string.plojshadjh_ar, 196, "x", "x", "0123456789.-", 1),
                    new DataUnit(204, 9, R.string.plojshadjh_desjatina, 193, "x/1.0925", "x*1.0925", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {9, 10, 11} does not return here: only one of its three ids has been
            // counted so far.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 209 links to 208 with x*3600: 1 in unit 208 gives 3600 in 209, and formulaBack
        // x/3600 returns 1. Unit 217 links to 208 with x*360000000, so 1 in unit 208 gives
        // 360000000 in unit 217.
        if (((idsInc == null) || idsInc.contains(10)) && ((idsExc == null) || !idsExc.contains(10))) {
            // Some entries sit several links away from 207: 226 links to 225, 225 to 224, 224 to
            // 222, 222 to 213 and 213 to 207, so a value in unit 226 is derived through five
            // formulas.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(205, 10, R.string.skorostjh_mikrometrovsek, 206, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(206, 10, R.string.skorostjh_millimetrovsek, 205, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(207, 10, R.string.skorostjh_metrovsek, 206, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(208, 10, R.string.skorostjh_kilometrovsek, 207, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(209, 10, R.string.skorostjh_kilometrovchas, 208, "x*3600", "x/3600", "0123456789.-", 1),

                    new DataUnit(210, 10, R.string.skorostjh_miljhchas, 209, "x/1.609344", "x*1.609344", "0123456789.-", 1),
                    new DataUnit(211, 10, R.string.skorostjh_miljhsek, 210, "x/3600", "x*3600", "0123456789.-", 1),
                    new DataUnit(212, 10, R.string.skorostjh_morskaja_miljachas, 214, "x/1852", "x*1852", "0123456789.-", 1),

                    new DataUnit(213, 10, R.string.skorostjh_futsek, 207, "x/0.3048", "x*0.3048", "0123456789.-", 1),
                    new DataUnit(214, 10, R.string.skorostjh_metrchas, 207, "x*3600", "x/3600", "0123456789.-", 1),

                    new DataUnit(215, 10, R.string.skorostjh_metrminutu, 214, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(216, 10, R.string.skorostjh_kilometrminut, 215, "x/1000", "x*1000", "0123456789.-", 1),

                    new DataUnit(217, 10, R.string.skorostjh_santimetrchas, 208, "x*360000000", "x/360000000", "0123456789.-", 1),
                    new DataUnit(218, 10, R.string.skorostjh_santimetrminutu, 217, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(219, 10, R.string.skorostjh_santimetrsekundu, 218, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(220, 10, R.string.skorostjh_millimetrchas, 219, "x*36000", "x/36000", "0123456789.-", 1),
                    new DataUnit(221, 10, R.string.skorostjh_millimetrminutu, 220, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(222, 10, R.string.skorostjh_futchas, 213, "x*3600", "x/3600", "0123456789.-", 1),
                    new DataUnit(223, 10, R.string.skorostjh_futminutu, 222, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(224, 10, R.string.skorostjh_jardchas, 222, "x/3", "x*3", "0123456789.-", 1),
                    new DataUnit(225, 10, R.string.skorostjh_jardminutu, 224, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(226, 10, R.string.skorostjh_jardsekundu, 225, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(227, 10, R.string.skorostjh_miljhminutu, 210, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(228, 10, R.string.skorostjh_uzel, 212, "x", "x", "0123456789.-", 1),
                    new DataUnit(229, 10, R.string.skorostjh_uzel_brit, 214, "x/1853.184", "x*1853.184", "0123456789.-", 1),

                    new DataUnit(230, 10, R.string.skorostjh_skorostjh_sveta_v_vakuume, 207, "x/299792458", "x*299792458", "0123456789.-", 1),
                    new DataUnit(231, 10, R.string.skorostjh_1_kosmicheskaja_skorostjh, 208, "x/7.9", "x*7.9", "0123456789.-", 1),
                    new DataUnit(232, 10, R.string.skorostjh_2_kosmicheskaja_skorostjh, 208, "x/11.2", "x*11.2", "0123456789.-", 1),
                    new DataUnit(233, 10, R.string.skorostjh_3_kosmicheskaja_skorostjh, 208, "x/16.650", "x*16.650", "0123456789.-", 1),
                    new DataUnit(234, 10, R.string.skorostjh_lineynaja_skorostjh_vrajshenija_zemli, 207, "x/465.1013", "x*465.1013", "0123456789.-", 1),
                    new DataUnit(235, 10, R.string.skorostjh_skorostjh_zvuka_v_presnoy_vode, 208, "x/1.4827", "x*1.4827", "0123456789.-", 1),
                    new DataUnit(236, 10, R.string.skorostjh_skorostjh_zvuka_v_morskoy_vode_20c_glubina_10_metrov, 208, "x/1.5216", "x*1.5216", "0123456789.-", 1),
                    new DataUnit(237, 10, R.string.skorostjh_chislo_makha_20c_1_atm, 208, "x/0.3436", "x*0.3436", "0123456789.-", 1),
                    new DataUnit(238, 10, R.string.skorostjh_chislo_makha_standart_si, 208, "x/0.2950464", "x*0.2950464", "0123456789.-", 1),
                    new DataUnit(698, 10, R.string.skorostjh_skorostjh_zvuka_v_vozdyhe_20c, 207, "x/343.1", "x*343.1", "0123456789.-", 1)
            }));

            addedCount++;
            // idsInclude {10} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Every entry but 239 links to the one before it with x/1000: 1000000 in unit 240 gives
        // 1000 in unit 241 and 1 in unit 242; 239 and 240 link to each other.
        if (((idsInc == null) || idsInc.contains(11)) && ((idsExc == null) || !idsExc.contains(11))) {
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(239, 11, R.string.ehl_tok_nanoamper, 240, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(240, 11, R.string.ehl_tok_mikroamper, 239, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(241, 11, R.string.ehl_tok_milliamper, 240, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(242, 11, R.string.ehl_tok_amper, 241, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(243, 11, R.string.ehl_tok_kiloamper, 242, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(244, 11, R.string.ehl_tok_megaamper, 243, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(245, 11, R.string.ehl_tok_gigaamper, 244, "x/1000", "x*1000", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {11, 12} continues from here, since only 11 has been counted.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 254 links to 253 with x/2: 2 in unit 253 gives 1 in 254; 255 links to 254 with
        // x/1024, so 2048 in unit 254 gives 2 in 255. Units 246 and 253 link to each other: 1 in
        // unit 253 gives 4 in 246 through x*4, and x/4 brings 4 back to 1.
        if (((idsInc == null) || idsInc.contains(12)) && ((idsExc == null) || !idsExc.contains(12))) {
            // Entry 247 links to 253 with x/256, while 248 to 252 each step by 1024 from the entry
            // before, so the bit-side chain hangs off the 253 entry rather than off 246.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(246, 12, R.string.khranenie_dannihkh_bit, 253, "x*4", "x/4", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(247, 12, R.string.khranenie_dannihkh_kilobit, 253, "x/256", "x*256", "0123456789.-", 1),
                    new DataUnit(248, 12, R.string.khranenie_dannihkh_megabit, 247, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(249, 12, R.string.khranenie_dannihkh_gigabit, 248, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(250, 12, R.string.khranenie_dannihkh_terabit, 249, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(251, 12, R.string.khranenie_dannihkh_petabit, 250, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(252, 12, R.string.khranenie_dannihkh_ehksabit, 251, "x/1024", "x*1024", "0123456789.-", 1),

                    new DataUnit(253, 12, R.string.khranenie_dannihkh_polubayt, 246, "x/4", "x*4", "0123456789.-", 1),
                    new DataUnit(254, 12, R.string.khranenie_dannihkh_bayt, 253, "x/2", "x*2", "0123456789.-", 1),
                    new DataUnit(255, 12, R.string.khranenie_dannihkh_kilobayt, 254, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(256, 12, R.string.khranenie_dannihkh_megabayt, 255, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(257, 12, R.string.khranenie_dannihkh_gigabayt, 256, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(258, 12, R.string.khranenie_dannihkh_terabayt, 257, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(259, 12, R.string.khranenie_dannihkh_petabayt, 258, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(260, 12, R.string.khranenie_dannihkh_ehksabayt, 259, "x/1024", "x*1024", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {12} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Formulas in this block are a [func] prefix followed by a name rather than an expression
        // in x, and each entry has its own symbols set: "01" for 261, "012" for 262, "01234567"
        // for 263, "0123456789" for 264, hexadecimal digits for 265 and the letters "IVXLCDM" for
        // 446.
        if (((idsInc == null) || idsInc.contains(13)) && ((idsExc == null) || !idsExc.contains(13))) {
            // All entries except 264 link to 264, and 264 links to 261 with formula and
            // formulaBack swapped relative to 261's own pair, so the two directions mirror each
            // other.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(261, 13, R.string.chisla_dvoichnaja, 264, "[func]DesytInDvoichn", "[func]DvoichnInDesyt", "01", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(262, 13, R.string.chisla_troichnaja, 264, "[func]DesytInTroichnoe", "[func]TroichnInDesyt", "012", 1),
                    new DataUnit(263, 13, R.string.chisla_vosjhmerichnaja, 264, "[func]DesytInVosmerich", "[func]VosmInDesyt", "01234567", 1),
                    new DataUnit(264, 13, R.string.chisla_desjatichnaja, 261, "[func]DvoichnInDesyt", "[func]DesytInDvoichn", "0123456789", 1),
                    new DataUnit(265, 13, R.string.chisla_16_tirichnaja, 264, "[func]DesytInShesnadcaterichn", "[func]ShesnadcaterichnInDesyt", "0123456789ABCDEF", 1),
                    new DataUnit(446, 13, R.string.chisla_rimskie, 264, "[func]desInRimsk", "[func]rimskInDesyt", "IVXLCDM", 1),
            }));

            addedCount++;
            // idsInclude {13, 14} continues to the next block, having counted only one id.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 268 links to 267 with x/1000: 1500 in unit 267 gives 1.5 in 268. Entry 271 puts a
        // [func] pair into an otherwise arithmetic block, linked to unit 266.
        if (((idsInc == null) || idsInc.contains(14)) && ((idsExc == null) || !idsExc.contains(14))) {
            // Entries 276 and 280 both use x/735.49875 against 267, so they show the same value;
            // 288, 290 and 291 use x both ways, so each equals the unit it links to.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(266, 14, R.string.mojshnostjh_millivatt, 267, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(267, 14, R.string.mojshnostjh_vatt, 266, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(268, 14, R.string.mojshnostjh_kilovatt, 267, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(269, 14, R.string.mojshnostjh_megavatt, 268, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(270, 14, R.string.mojshnostjh_dzhouli_v_sekundu, 269, "x*1000000", "x/1000000", "0123456789.-", 1),
                    new DataUnit(271, 14, R.string.mojshnostjh_dbm, 266, "[func]millivat_to_dbm", "[func]dbm_to_millivat", "0123456789.-", 1),
                    new DataUnit(272, 14, R.string.mojshnostjh_teravatt, 273, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(273, 14, R.string.mojshnostjh_gigavatt, 269, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(274, 14, R.string.mojshnostjh_gektovatt, 268, "x*10", "x/10", "0123456789.-", 1),

                    new DataUnit(275, 14, R.string.mojshnostjh_loshadinaja_sila, 267, "x/745.699871582", "x*745.699871582", "0123456789.-", 1),//1 Imperial Horsepower = 33.000 ft. lbf/min = 550 ft-lb/sec = 0.7457 Kilowatts
                    new DataUnit(276, 14, R.string.mojshnostjh_metricheskaja_loshadinaja_sila, 267, "x/735.49875", "x*735.49875", "0123456789.-", 1),
                    new DataUnit(277, 14, R.string.mojshnostjh_kotlovaja_loshadinaja_sila, 267, "x/9809.5", "x*9809.5", "0123456789.-", 1),//converting boiler horsepower into mechanical horsepower a unit of power, 1 boiler horsepower equals 9.8095 kilowatts
                    new DataUnit(278, 14, R.string.mojshnostjh_ehlektricheskaja_loshadinaja_sila, 267, "x/746", "x*746", "0123456789.-", 1),
                    new DataUnit(279, 14, R.string.mojshnostjh_nasosnaja_loshadinaja_sila, 267, "x/746.043", "x*746.043", "0123456789.-", 1),
                    new DataUnit(280, 14, R.string.mojshnostjh_loshadinaja_sila_nemeckaja, 267, "x/735.49875", "x*735.49875", "0123456789.-", 1),

                    new DataUnit(281, 14, R.string.mojshnostjh_kilokalorija_mezhd_v_chas, 267, "x/1.163", "x*1.163", "0123456789.-", 1),
                    new DataUnit(282, 14, R.string.mojshnostjh_kilokalorija_mezhd_v_minutu, 281, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(283, 14, R.string.mojshnostjh_kilokalorija_mezhd_v_sekundu, 282, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(284, 14, R.string.mojshnostjh_kalorija_mezhd_v_chas, 281, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(285, 14, R.string.mojshnostjh_kalorija_mezhd_v_minutu, 284, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(286, 14, R.string.mojshnostjh_kalorija_mezhd_v_sekundu, 285, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(287, 14, R.string.mojshnostjh_ehrg_v_sekundu, 266, "x*10000", "x/10000", "0123456789.-", 1),
                    new DataUnit(288, 14, R.string.mojshnostjh_kilovoljht_amper, 268, "x", "x", "0123456789.-", 1),
                    new DataUnit(289, 14, R.string.mojshnostjh_voljht_amper, 288, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(290, 14, R.string.mojshnostjh_njhjuton_metr_v_sekundu, 289, "x", "x", "0123456789.-", 1),

                    new DataUnit(291, 14, R.string.mojshnostjh_gigadzhouljh_v_sekundu, 273, "x", "x", "0123456789.-", 1),
                    new DataUnit(292, 14, R.string.mojshnostjh_megadzhouljh_v_sekundu, 291, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(293, 14, R.string.mojshnostjh_kilodzhouljh_v_sekundu, 292, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(294, 14, R.string.mojshnostjh_millidzhouljh_v_sekundu, 293, "x*1000000", "x/1000000", "0123456789.-", 1),
                    new DataUnit(295, 14, R.string.mojshnostjh_mikrodzhouljh_v_sekundu, 294, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(296, 14, R.string.mojshnostjh_nanodzhouljh_v_sekundu, 295, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(297, 14, R.string.mojshnostjh_pikodzhouljh_v_sekundu, 296, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(298, 14, R.string.mojshnostjh_dzhouljh_v_chas, 294, "x*3.6", "x/3.6", "0123456789.-", 1),
                    new DataUnit(299, 14, R.string.mojshnostjh_dzhouljh_v_minutu, 298, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(300, 14, R.string.mojshnostjh_kilodzhouljh_v_chas, 298, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(301, 14, R.string.mojshnostjh_kilodzhouljh_v_minutu, 300, "x/60", "x*60", "0123456789.-", 1),

                    new DataUnit(444, 14, R.string.mojshnostjh_bte_chas, 267, "x*3.412969283276451", "x/3.412969283276451", "0123456789.-", 1),
            }));


            addedCount++;
            // idsInclude {14} returns here with the entries above.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Formulas here add or subtract offsets, not just scale: unit 330 links to 329 with x*1.8
        // + 32, so 100 in unit 329 gives 212 in 330, and (x-32)*5/9 turns 212 back into 100; unit
        // 331 adds 273.15, so 0 in unit 329 gives 273.15. Because of the offsets, 0 in one unit is
        // not 0 in another.
        if (((idsInc == null) || idsInc.contains(17)) && ((idsExc == null) || !idsExc.contains(17))) {
            // Unit 334 uses (100-x)*3/2: 100 in unit 329 gives 0 and 0 gives 150, and formulaBack
            // 100-x*2/3 maps 150 back to 0. Units 329 and 330 link to each other with mirrored
            // formulas, and the remaining entries link to 329.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(329, 17, R.string.temperatura_celjhsija, 330, "(x-32)*5/9", "x*1.8+32", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(330, 17, R.string.temperatura_farengeyta, 329, "x*1.8 + 32", "(x-32)*5/9", "0123456789.-", 1),
                    new DataUnit(331, 17, R.string.temperatura_keljhvin, 329, "x+273.15", "x-273.15", "0123456789.-", 1),
                    new DataUnit(332, 17, R.string.temperatura_reomjura, 329, "x*4/5", "x*5/4", "0123456789.-", 1),
                    new DataUnit(333, 17, R.string.temperatura_rankina, 329, "(x+273.15)*9/5", "(x-491.67)*5/9", "0123456789.-", 1),
                    new DataUnit(334, 17, R.string.temperatura_delilja, 329, "(100-x)*3/2", "100-x*2/3", "0123456789.-", 1),
                    new DataUnit(335, 17, R.string.temperatura_njhjutona, 329, "x*33/100", "x*100/33", "0123456789.-", 1),
                    new DataUnit(336, 17, R.string.temperatura_rjemer, 329, "x*21/40+7.5", "(x-7.5)*40/21", "0123456789.-", 1),
            }));

            addedCount++;
            // idsInclude {17} returns here; a set holding 15 or 16 next to 17 would not, because
            // those ids have no block and are never counted.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 338 links to 339 with x/60: 90 in unit 339 gives 1.5 in 338. Unit 337 links to 338
        // with x/57.295779513, so 57.295779513 in unit 338 gives 1 in 337.
        if (((idsInc == null) || idsInc.contains(19)) && ((idsExc == null) || !idsExc.contains(19))) {
            // Units 339 and 340 link to each other with x/60 and x*60; entries 341 and 346 share
            // x/360 against 338, and 347 and 348 share x/90, so the members of each pair show
            // equal values.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(337, 19, R.string.uglovihe_velichinih_radianovrad, 338, "x/57.295779513", "x*57.295779513", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(338, 19, R.string.uglovihe_velichinih_gradusov, 339, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(339, 19, R.string.uglovihe_velichinih_minut, 340, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(340, 19, R.string.uglovihe_velichinih_sekund, 339, "x*60", "x/60", "0123456789.-", 1),
                    new DataUnit(341, 19, R.string.uglovihe_velichinih_oborotovob, 338, "x/360", "x*360", "0123456789.-", 1),
                    new DataUnit(342, 19, R.string.uglovihe_velichinih_gradovg, 338, "x/0.9", "x*0.9", "0123456789.-", 1),
                    new DataUnit(343, 19, R.string.uglovihe_velichinih_tihsjachnihkh, 338, "x/0.06", "x*0.06", "0123456789.-", 1),
                    new DataUnit(344, 19, R.string.uglovihe_velichinih_gong, 342, "x", "x", "0123456789.-", 1),
                    new DataUnit(345, 19, R.string.uglovihe_velichinih_zodiakaljhnihy_sektorsektor, 338, "x/30", "x*30", "0123456789.-", 1),
                    new DataUnit(346, 19, R.string.uglovihe_velichinih_okruzhnostjh, 338, "x/360", "x*360", "0123456789.-", 1),
                    new DataUnit(347, 19, R.string.uglovihe_velichinih_kvadrant90, 338, "x/90", "x*90", "0123456789.-", 1),
                    new DataUnit(348, 19, R.string.uglovihe_velichinih_prjamoy_ugol90, 338, "x/90", "x*90", "0123456789.-", 1),
                    new DataUnit(349, 19, R.string.uglovihe_velichinih_sekstant60, 338, "x/60", "x*60", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {19} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 352 links to 353 with x/24: 48 in unit 353 gives 2 in 352. Units 354 and 359 link
        // to each other: 1000 in unit 359 gives 1 in 354 through x/1000, and x*1000 gives 1000
        // back.
        if (((idsInc == null) || idsInc.contains(20)) && ((idsExc == null) || !idsExc.contains(20))) {
            // Two chains run into the 354 and 359 pair, 350 to 351 to 352 to 353 to 354 and 355 to
            // 356 to 357 to 358 to 359, so a value in unit 350 is derived through four links
            // before reaching 354.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(350, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_sekundu, 351, "x/60", "x*60", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(351, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_minutu, 352, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(352, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_chas, 353, "x/24", "x*24", "0123456789.-", 1),
                    new DataUnit(353, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_denjh, 354, "x/365.2422", "x*365.2422", "0123456789.-", 1),
                    new DataUnit(354, 20, R.string.skorostjh_potoka_obhhjemnaja_metr3_v_god, 359, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(355, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_sekundu, 356, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(356, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_minutu, 357, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(357, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_chas, 358, "x/24", "x*24", "0123456789.-", 1),
                    new DataUnit(358, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_denjh, 359, "x/365.2422", "x*365.2422", "0123456789.-", 1),
                    new DataUnit(359, 20, R.string.skorostjh_potoka_obhhjemnaja_litr_v_god, 354, "x*1000", "x/1000", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {20} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 365 links to 360 with x/9.61: 9.61 in unit 360 gives 1 in 365. Entries 361 and 364
        // use x against 360, so both equal it.
        if (((idsInc == null) || idsInc.contains(21)) && ((idsExc == null) || !idsExc.contains(21))) {
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(360, 21, R.string.sila_sveta_kandela, 361, "x", "x", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(361, 21, R.string.sila_sveta_ljumensteradian, 360, "x", "x", "0123456789.-", 1),
                    new DataUnit(362, 21, R.string.sila_sveta_svecha_khefnera, 360, "x/0.9", "x*0.9", "0123456789.-", 1),
                    new DataUnit(363, 21, R.string.sila_sveta_britanskaja_stand_svecha, 360, "x/1.0416", "x*1.0416", "0123456789.-", 1),
                    new DataUnit(364, 21, R.string.sila_sveta_pentanovaja_svecha, 360, "x", "x", "0123456789.-", 1),
                    new DataUnit(365, 21, R.string.sila_sveta_svecha_karselja, 360, "x/9.61", "x*9.61", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {21} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 369 links to 368 with x/1000: 2500 in unit 368 gives 2.5 in 369. Unit 374 links to
        // 373 with x*10000000, so 1 in unit 373 gives 10000000 in unit 374.
        if (((idsInc == null) || idsInc.contains(22)) && ((idsExc == null) || !idsExc.contains(22))) {
            // Units 370 and 373 use x against 368 and 371 respectively, so each shows the same
            // value as its link.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(366, 22, R.string.osvejshjennostjh_mikroljuks, 367, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(367, 22, R.string.osvejshjennostjh_milliljuks, 366, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(368, 22, R.string.osvejshjennostjh_ljuks, 367, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(369, 22, R.string.osvejshjennostjh_kiloljuks, 368, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(370, 22, R.string.osvejshjennostjh_ljumenmetr2, 368, "x", "x", "0123456789.-", 1),
                    new DataUnit(371, 22, R.string.osvejshjennostjh_ljumensantimetr2, 370, "x/10000", "x*10000", "0123456789.-", 1),
                    new DataUnit(372, 22, R.string.osvejshjennostjh_fut_svecha, 371, "x*929.0304", "x/929.0304", "0123456789.-", 1),
                    new DataUnit(373, 22, R.string.osvejshjennostjh_fot, 371, "x", "x", "0123456789.-", 1),//фот
                    new DataUnit(374, 22, R.string.osvejshjennostjh_noks, 373, "x*10000000", "x/10000000", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {22} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 376 links to 375 with x/1000: 2000 in unit 375 gives 2 in 376. Unit 380 multiplies
        // 377 by 3.1415926536, and 381 uses x against 375.
        if (((idsInc == null) || idsInc.contains(23)) && ((idsExc == null) || !idsExc.contains(23))) {
            // Unit 382 links to 381 with x/10000, so 10000 in unit 381 gives 1 in 382; since 381
            // equals 375, 10000 in unit 375 also gives 1 in 382.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(375, 23, R.string.jarkostjh_kandelametr2, 376, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(376, 23, R.string.jarkostjh_kilokandelametr2, 375, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(377, 23, R.string.jarkostjh_kandelasantimetr2, 376, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(378, 23, R.string.jarkostjh_kandelafut2, 377, "x*929.0304", "x/929.0304", "0123456789.-", 1),
                    new DataUnit(379, 23, R.string.jarkostjh_fut_lambert, 375, "x/3.426", "x*3.426", "0123456789.-", 1),
                    new DataUnit(380, 23, R.string.jarkostjh_lambert, 377, "x*3.1415926536", "x/3.1415926536", "0123456789.-", 1),//ламберт
                    new DataUnit(381, 23, R.string.jarkostjh_nit, 375, "x", "x", "0123456789.-", 1),
                    new DataUnit(382, 23, R.string.jarkostjh_stiljhb, 381, "x/10000", "x*10000", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {23} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // 100/x is its own inverse, so formula and formulaBack are equal: 20 in unit 384 gives 5
        // in unit 383, and 5 gives 20 back. An input of 0 makes these formulas divide by zero.
        if (((idsInc == null) || idsInc.contains(24)) && ((idsExc == null) || !idsExc.contains(24))) {
            // Entries 385, 387 and 389 apply 100/x to 386, 388 and 390, which in turn scale unit
            // 384: 1 in unit 384 gives 1/0.425143707, about 2.352, in unit 386.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(383, 24, R.string.raskhod_topliva_litr100_km_l100km, 384, "100/x", "100/x", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(384, 24, R.string.raskhod_topliva_kmlitr_kml, 383, "100/x", "100/x", "0123456789.-", 1),
                    new DataUnit(385, 24, R.string.raskhod_topliva_gallonov100_miljh, 386, "100/x", "100/x", "0123456789.-", 1),
                    new DataUnit(386, 24, R.string.raskhod_topliva_miljagallon, 384, "x/0.425143707", "x*0.425143707", "0123456789.-", 1),
                    new DataUnit(387, 24, R.string.raskhod_topliva_litr_na_100_miljh, 388, "100/x", "100/x", "0123456789.-", 1),
                    new DataUnit(388, 24, R.string.raskhod_topliva_milja_na_litr, 384, "x/1.609", "x*1.609", "0123456789.-", 1),
                    new DataUnit(389, 24, R.string.raskhod_topliva_gallon_uk100_miljh, 390, "100/x", "100/x", "0123456789.-", 1),
                    new DataUnit(390, 24, R.string.raskhod_topliva_miljagallon_uk, 384, "x/0.354", "x*0.354", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {24} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 403 links to 398 with x/8: 64 in unit 398 gives 8 in 403. Unit 404 links to 403
        // with x/1024, so 2048 in unit 403 gives 2 in 404, while 399 to 402 step by 1000 from 398.
        if (((idsInc == null) || idsInc.contains(26)) && ((idsExc == null) || !idsExc.contains(26))) {
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(398, 26, R.string.skorostjh_peredachi_dannihkh_bitsekundu_bps, 399, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(399, 26, R.string.skorostjh_peredachi_dannihkh_kilobitsekundu_kbps, 398, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(400, 26, R.string.skorostjh_peredachi_dannihkh_megabitsekundu_mbps, 399, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(401, 26, R.string.skorostjh_peredachi_dannihkh_gigabitsekundu_gbps, 400, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(402, 26, R.string.skorostjh_peredachi_dannihkh_terabitsekundu_tbps, 401, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(403, 26, R.string.skorostjh_peredachi_dannihkh_baytsekundu_bs, 398, "x/8", "x*8", "0123456789.-", 1),
                    new DataUnit(404, 26, R.string.skorostjh_peredachi_dannihkh_kilobaytsekundu_kbs, 403, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(405, 26, R.string.skorostjh_peredachi_dannihkh_megabaytsekundu_mbs, 404, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(406, 26, R.string.skorostjh_peredachi_dannihkh_gigabaytsekundu_gbs, 405, "x/1024", "x*1024", "0123456789.-", 1),
                    new DataUnit(407, 26, R.string.skorostjh_peredachi_dannihkh_terabaytsekundu_tbs, 406, "x/1024", "x*1024", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {26} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 411 links to 412 with x*86.4: 1 in unit 412 gives 86.4 in unit 411. Unit 419 links
        // to 415 with x*1000, so 1 in unit 415 gives 1000 in unit 419.
        if (((idsInc == null) || idsInc.contains(28)) && ((idsExc == null) || !idsExc.contains(28))) {
            // Entries 408 to 418 each link to the id one higher, so unit 408 is derived from 412
            // through 409, 410 and 411.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(408, 28, R.string.skorostjh_potoka_massovaja_tonna_v_sekundu, 409, "x/60", "x*60", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(409, 28, R.string.skorostjh_potoka_massovaja_tonna_v_minutu, 410, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(410, 28, R.string.skorostjh_potoka_massovaja_tonna_v_chas, 411, "x/24", "x*24", "0123456789.-", 1),
                    new DataUnit(411, 28, R.string.skorostjh_potoka_massovaja_tonna_v_sutki, 412, "x*86.4", "x/86.4", "0123456789.-", 1),
                    new DataUnit(412, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_sekundu, 413, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(413, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_minutu, 414, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(414, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_chas, 415, "x/24", "x*24", "0123456789.-", 1),
                    new DataUnit(415, 28, R.string.skorostjh_potoka_massovaja_kilogram_v_sutki, 416, "x*86.4", "x/86.4", "0123456789.-", 1),
                    new DataUnit(416, 28, R.string.skorostjh_potoka_massovaja_gram_v_sekundu, 417, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(417, 28, R.string.skorostjh_potoka_massovaja_gram_v_minutu, 418, "x/60", "x*60", "0123456789.-", 1),
                    new DataUnit(418, 28, R.string.skorostjh_potoka_massovaja_gram_v_chas, 419, "x/24", "x*24", "0123456789.-", 1),
                    new DataUnit(419, 28, R.string.skorostjh_potoka_massovaja_gram_v_sutki, 415, "x*1000", "x/1000", "0123456789.-", 1),

            }));
            addedCount++;
            // idsInclude {28} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 424 links to 421 with x/37: 37 in unit 421 gives 1 in 424. Unit 426 multiplies 425
        // by 37, so 1 in unit 425 gives 37 in unit 426.
        if (((idsInc == null) || idsInc.contains(29)) && ((idsExc == null) || !idsExc.contains(29))) {
            // Unit 428 equals 420 through x, and 429 multiplies 428 by 60, so 1 in unit 420 gives
            // 60 in unit 429.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(420, 29, R.string.radioaktivnostjh_bekkereljh_bk, 421, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(421, 29, R.string.radioaktivnostjh_kilobekkereljh_kbk, 420, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(422, 29, R.string.radioaktivnostjh_megabekkereljh_mbk, 421, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(423, 29, R.string.radioaktivnostjh_gigabekkereljh_gbk, 422, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(424, 29, R.string.radioaktivnostjh_mikrokjuri_ki, 421, "x/37", "x*37", "0123456789.-", 1),
                    new DataUnit(425, 29, R.string.radioaktivnostjh_millikjuri_mki, 424, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(426, 29, R.string.radioaktivnostjh_rezerford_rd, 425, "x*37", "x/37", "0123456789.-", 1),
                    new DataUnit(427, 29, R.string.radioaktivnostjh_kjuri_ki, 425, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(428, 29, R.string.radioaktivnostjh_raspadih_v_sekundu, 420, "x", "x", "0123456789.-", 1),
                    new DataUnit(429, 29, R.string.radioaktivnostjh_raspadih_v_minutu_dpm, 428, "x*60", "x/60", "0123456789.-", 1),
            }));
            addedCount++;
            // idsInclude {29} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 434 links to 432 with x/100: 100 in unit 432 gives 1 in 434. Unit 433 equals 432
        // through x, and 438 equals 430.
        if (((idsInc == null) || idsInc.contains(30)) && ((idsExc == null) || !idsExc.contains(30))) {
            // The 438 to 442 chain alternates factors of 10 and 100: 1000 in unit 438 gives 100 in
            // 439, 1 in 440, 0.1 in 441 and 0.001 in 442.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(430, 30, R.string.radiacija_mikrogrey_gr, 431, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(431, 30, R.string.radiacija_milligrey_mgr, 430, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(432, 30, R.string.radiacija_santigrey_sgr, 431, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(433, 30, R.string.radiacija_rad, 432, "x", "x", "0123456789.-", 1),//рад
                    new DataUnit(434, 30, R.string.radiacija_grey_gr, 432, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(435, 30, R.string.radiacija_mikrorentgen_r, 430, "x*115", "x/115", "0123456789.-", 1),
                    new DataUnit(436, 30, R.string.radiacija_millirentgen_mr, 435, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(437, 30, R.string.radiacija_rentgen_r, 436, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(438, 30, R.string.radiacija_mikrozivert_zv, 430, "x", "x", "0123456789.-", 1),
                    new DataUnit(439, 30, R.string.radiacija_millibehr, 438, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(440, 30, R.string.radiacija_millizivert_mzv, 439, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(441, 30, R.string.radiacija_behr, 440, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(442, 30, R.string.radiacija_zivert_zv, 441, "x/100", "x*100", "0123456789.-", 1),


            }));
            addedCount++;
            // idsInclude {30} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // defNpp runs 1 to 8 for the first eight entries, then 15 for three entries and 20 for the
        // rest. Unit 457 links to 451 with x/999800: 999800 in unit 451 gives 1 in unit 457.
        if (((idsInc == null) || idsInc.contains(31)) && ((idsExc == null) || !idsExc.contains(31))) {
            // Entry 469 uses x/1 against 468, so it equals 468; entry 452 links to 470 rather than
            // to 451, so it is derived through 470, 469, 468 and 450.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(449, 31, R.string.plotnostjh_grammsantimetr3, 450, "x/1000", "x*1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(450, 31, R.string.plotnostjh_kilogrammmetr3, 451, "x/1000", "x*1000", "0123456789.-", 2),//кг/м3 дефолтная
                    new DataUnit(451, 31, R.string.plotnostjh_grammmetr3, 452, "x/1000", "x*1000", "0123456789.-", 3),
                    new DataUnit(452, 31, R.string.plotnostjh_milligrammetr3, 470, "x*1000000", "x/1000000", "0123456789.-", 4),
                    new DataUnit(468, 31, R.string.plotnostjh_tonnametr3, 450, "x/1000", "x*1000", "0123456789.-", 5),//t/м3
                    new DataUnit(469, 31, R.string.plotnostjh_kilogrammlitr, 468, "x/1", "x*1", "0123456789.-", 6),
                    new DataUnit(470, 31, R.string.plotnostjh_grammlitr, 469, "x*1000", "x/1000", "0123456789.-", 7),
                    new DataUnit(471, 31, R.string.plotnostjh_grammmillilitr, 470, "x/1000", "x*1000", "0123456789.-", 8),//g/cm3
                    new DataUnit(453, 31, R.string.plotnostjh_uncijagallon_usa, 450, "x/7.49", "x*7.49", "0123456789.-", 15),
                    new DataUnit(454, 31, R.string.plotnostjh_funtfut3, 450, "x/16.0184633", "x*16.0184633", "0123456789.-", 15),
                    new DataUnit(455, 31, R.string.plotnostjh_funtdjuym3, 450, "x/27679.91", "x*27679.91", "0123456789.-", 15),
                    new DataUnit(456, 31, R.string.plotnostjh_vozdukh_na_urovne_morja, 451, "x/1200", "x*1200", "0123456789.-", 20),
                    new DataUnit(457, 31, R.string.plotnostjh_voda_pri_0oc, 451, "x/999800", "x*999800", "0123456789.-", 20),
                    new DataUnit(458, 31, R.string.plotnostjh_voda_pri_4oc, 451, "x/1000000", "x*1000000", "0123456789.-", 20),
                    new DataUnit(459, 31, R.string.plotnostjh_voda_pri_100oc, 451, "x/958400", "x*958400", "0123456789.-", 20),
                    new DataUnit(460, 31, R.string.plotnostjh_ljed, 451, "x/916700", "x*916700", "0123456789.-", 20),
                    new DataUnit(461, 31, R.string.plotnostjh_almaz, 451, "x/3500000", "x*3500000", "0123456789.-", 20),
                    new DataUnit(462, 31, R.string.plotnostjh_zhelezo, 451, "x/7870000", "x*7870000", "0123456789.-", 20),
                    new DataUnit(463, 31, R.string.plotnostjh_medjh, 451, "x/8940000", "x*8940000", "0123456789.-", 20),
                    new DataUnit(464, 31, R.string.plotnostjh_serebro, 451, "x/10500000", "x*10500000", "0123456789.-", 20),
                    new DataUnit(465, 31, R.string.plotnostjh_svinec, 451, "x/11340000", "x*11340000", "0123456789.-", 20),
                    new DataUnit(466, 31, R.string.plotnostjh_zoloto, 451, "x/19320000", "x*19320000", "0123456789.-", 20),
                    new DataUnit(467, 31, R.string.plotnostjh_platina, 451, "x/21450000", "x*21450000", "0123456789.-", 20),


            }));
            addedCount++;
            // idsInclude {31} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Entries are listed out of id order, and defNpp follows the listing from 1 to 17, then 20
        // to 24. Unit 475 links to 478 with x/10: 10 in unit 478 gives 1 in unit 475.
        if (((idsInc == null) || idsInc.contains(32)) && ((idsExc == null) || !idsExc.contains(32))) {
            // Entries 472, 490, 491 and 492 use x/1, so each equals the unit it links to; 491
            // links to 472, which links to 483, so 491 and 483 also show the same value.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(489, 32, R.string.induktivnostjh_ehksagenri, 484, "x/1000", "x*1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(484, 32, R.string.induktivnostjh_petagenri, 487, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(487, 32, R.string.induktivnostjh_teragenri, 476, "x/1000", "x*1000", "0123456789.-", 3),
                    new DataUnit(476, 32, R.string.induktivnostjh_gigagenri, 480, "x/1000", "x*1000", "0123456789.-", 4),
                    new DataUnit(480, 32, R.string.induktivnostjh_megagenri, 479, "x/1000", "x*1000", "0123456789.-", 5),
                    new DataUnit(479, 32, R.string.induktivnostjh_kilogenri, 474, "x/10", "x*10", "0123456789.-", 6),
                    new DataUnit(474, 32, R.string.induktivnostjh_gektogenri, 477, "x/10", "x*10", "0123456789.-", 7),
                    new DataUnit(477, 32, R.string.induktivnostjh_dekagenri, 478, "x/100", "x*100", "0123456789.-", 8),
                    new DataUnit(475, 32, R.string.induktivnostjh_genri, 478, "x/10", "x*10", "0123456789.-", 9),
                    new DataUnit(478, 32, R.string.induktivnostjh_decigenri, 493, "x/10", "x*10", "0123456789.-", 10),
                    new DataUnit(493, 32, R.string.induktivnostjh_santigenri, 482, "x/10", "x*10", "0123456789.-", 11),
                    new DataUnit(482, 32, R.string.induktivnostjh_milligenri, 481, "x/1000", "x*1000", "0123456789.-", 12),
                    new DataUnit(481, 32, R.string.induktivnostjh_mikrogenri, 483, "x/1000", "x*1000", "0123456789.-", 13),
                    new DataUnit(483, 32, R.string.induktivnostjh_nanogenri, 485, "x/1000", "x*1000", "0123456789.-", 14),
                    new DataUnit(485, 32, R.string.induktivnostjh_pikogenri, 488, "x/1000", "x*1000", "0123456789.-", 15),
                    new DataUnit(488, 32, R.string.induktivnostjh_femtogenri, 473, "x/1000", "x*1000", "0123456789.-", 16),
                    new DataUnit(473, 32, R.string.induktivnostjh_attogenri, 488, "x*1000", "x/1000", "0123456789.-", 17),
                    new DataUnit(472, 32, R.string.induktivnostjh_abgenri, 483, "x/1", "x*1", "0123456789.-", 20),
                    new DataUnit(486, 32, R.string.induktivnostjh_statgenri, 479, "x/898755200", "x*898755200", "0123456789.-", 21),
                    new DataUnit(490, 32, R.string.induktivnostjh_veberamper, 475, "x/1", "x*1", "0123456789.-", 22),
                    new DataUnit(491, 32, R.string.induktivnostjh_edinica_induktivnosti_sgsm, 472, "x/1", "x*1", "0123456789.-", 23),
                    new DataUnit(492, 32, R.string.induktivnostjh_edinica_induktivnosti_sgseh, 486, "x/1", "x*1", "0123456789.-", 24),
            }));
            addedCount++;
            // idsInclude {32} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 504 links to 496 with x/10: 10 in unit 496 gives 1 in 504. Unit 513 links to 499
        // with x/9806650, so 9806650 in unit 499 gives 1 in unit 513.
        if (((idsInc == null) || idsInc.contains(33)) && ((idsExc == null) || !idsExc.contains(33))) {
            // As in the previous block, entries are listed out of id order and defNpp follows the
            // listing, 1 to 12 and then 15 to 20. Entry 510 equals 494 through x/1.
            result.addAll(Arrays.asList(new DataUnit[]{
                            new DataUnit(497, 33, R.string.uskorenie_kilometrsekundu2, 505, "x/10", "x*10", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                            new DataUnit(505, 33, R.string.uskorenie_gektometrsekundu2, 495, "x/10", "x*10", "0123456789.-", 2),
                            new DataUnit(495, 33, R.string.uskorenie_dekametrsekundu2, 504, "x/10", "x*10", "0123456789.-", 3),
                            new DataUnit(504, 33, R.string.uskorenie_metrsekundu2, 496, "x/10", "x*10", "0123456789.-", 4),
                            new DataUnit(496, 33, R.string.uskorenie_decimetrsekundu2, 494, "x/10", "x*10", "0123456789.-", 5),
                            new DataUnit(494, 33, R.string.uskorenie_santimetrsekundu2, 498, "x/10", "x*10", "0123456789.-", 6),
                            new DataUnit(498, 33, R.string.uskorenie_millimetrsekundu2, 499, "x/1000", "x*1000", "0123456789.-", 7),
                            new DataUnit(499, 33, R.string.uskorenie_mikrometrsekundu2, 500, "x/1000", "x*1000", "0123456789.-", 8),
                            new DataUnit(500, 33, R.string.uskorenie_nanometrsekundu2, 501, "x/1000", "x*1000", "0123456789.-", 9),
                            new DataUnit(501, 33, R.string.uskorenie_pikometrsekundu2, 502, "x/1000", "x*1000", "0123456789.-", 10),
                            new DataUnit(502, 33, R.string.uskorenie_femtometrsekundu2, 503, "x/1000", "x*1000", "0123456789.-", 11),
                            new DataUnit(503, 33, R.string.uskorenie_attometrsekundu2, 502, "x*1000", "x/1000", "0123456789.-", 12),
                            new DataUnit(506, 33, R.string.uskorenie_miljasekundu2, 498, "x/1609344", "x*1609344", "0123456789.-", 15),
                            new DataUnit(507, 33, R.string.uskorenie_futsekundu2, 509, "x/12", "x*12", "0123456789.-", 16),
                            new DataUnit(508, 33, R.string.uskorenie_jardsekundu2, 499, "x/914400", "x*914400", "0123456789.-", 17),
                            new DataUnit(509, 33, R.string.uskorenie_djuymsekundu2, 499, "x/25400", "x*25400", "0123456789.-", 18),
                            new DataUnit(510, 33, R.string.uskorenie_galileo_gal, 494, "x/1", "x*1", "0123456789.-", 19),//Гал
                            new DataUnit(513, 33, R.string.uskorenie_uskorenie_svobodnogo_padenija, 499, "x/9806650", "x*9806650", "0123456789.-", 20),
                    }
            ));
            addedCount++;
            // idsInclude {33} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }


        // Unit 521 links to 516 with x/2, and 516 links to 514 with x/1.00794, so 2.01588 in unit
        // 514 gives 2 in unit 516 and 1 in unit 521.
        if (((idsInc == null) || idsInc.contains(34)) && ((idsExc == null) || !idsExc.contains(34))) {
            // Entries 524 and 525 likewise divide a linked unit by a whole number, 519 by 2 and
            // 518 by 8.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(514, 34, R.string.moljarnaja_massa_gramm_na_moljh, 515, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(515, 34, R.string.moljarnaja_massa_kilogramm_na_moljh, 514, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(516, 34, R.string.moljarnaja_massa_vodorod, 514, "x/1.00794", "x*1.00794", "0123456789.-", 1),
                    new DataUnit(517, 34, R.string.moljarnaja_massa_kislorod, 514, "x/15.9994", "x*15.9994", "0123456789.-", 1),
                    new DataUnit(518, 34, R.string.moljarnaja_massa_sera, 514, "x/32.065", "x*32.065", "0123456789.-", 1),
                    new DataUnit(519, 34, R.string.moljarnaja_massa_khlor, 514, "x/35.453", "x*35.453", "0123456789.-", 1),
                    new DataUnit(520, 34, R.string.moljarnaja_massa_zhelezo, 514, "x/55.845", "x*55.845", "0123456789.-", 1),
                    new DataUnit(521, 34, R.string.moljarnaja_massa_molekula_vodoroda, 516, "x/2", "x*2", "0123456789.-", 1),
                    new DataUnit(522, 34, R.string.moljarnaja_massa_molekula_vodih, 514, "x/18.01528", "x*18.01528", "0123456789.-", 1),
                    new DataUnit(523, 34, R.string.moljarnaja_massa_stolovaja_soljh_khloristihy_natriy, 514, "x/58.44276928", "x*58.44276928", "0123456789.-", 1),//NaCl
                    new DataUnit(524, 34, R.string.moljarnaja_massa_molekula_khlora, 519, "x/2", "x*2", "0123456789.-", 1),
                    new DataUnit(525, 34, R.string.moljarnaja_massa_molekula_serih, 518, "x/8", "x*8", "0123456789.-", 1),
                    new DataUnit(526, 34, R.string.moljarnaja_massa_stolovihy_sakhar_sakharoza, 514, "x/342.29648", "x*342.29648", "0123456789.-", 1),//C12H22O11
            }));
            addedCount++;
            // idsInclude {34} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 618 links to 617 with x/1000: 3000 in unit 617 gives 3 in 618. Unit 619 links to
        // 616 with x/453592.37.
        if (((idsInc == null) || idsInc.contains(35)) && ((idsExc == null) || !idsExc.contains(35))) {
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(616, 35, R.string.kolichestvo_vejshestva_millimoljh, 617, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(617, 35, R.string.kolichestvo_vejshestva_moljh, 616, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(618, 35, R.string.kolichestvo_vejshestva_kilomoljh, 617, "x/1000", "x*1000", "0123456789.-", 3),
                    new DataUnit(619, 35, R.string.kolichestvo_vejshestva_funt_moljh, 616, "x/453592.37", "x*453592.37", "0123456789.-", 4),
            }));
            addedCount++;
            // idsInclude {35} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Units 620 and 621 link to each other: 2500000 in unit 620 gives 2.5 in 621 through
        // x/1000000, and x*1000000 goes back. Entries 623 and 624 use x/1 against 620, so each
        // equals it.
        if (((idsInc == null) || idsInc.contains(36)) && ((idsExc == null) || !idsExc.contains(36))) {
            // Unit 626 equals 625, which multiplies 622 by 1000; unit 628 equals 627, which
            // divides 621 by 898755.2.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(620, 36, R.string.ehlektricheskoe_soprot_omom, 621, "x*1000000", "x/1000000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(621, 36, R.string.ehlektricheskoe_soprot_megaommom, 620, "x/1000000", "x*1000000", "0123456789.-", 2),
                    new DataUnit(622, 36, R.string.ehlektricheskoe_soprot_mikroommkom, 620, "x*1000000", "x/1000000", "0123456789.-", 3),//μΩ
                    new DataUnit(623, 36, R.string.ehlektricheskoe_soprot_voljht_na_amperva, 620, "x/1", "x*1", "0123456789.-", 4),
                    new DataUnit(624, 36, R.string.ehlektricheskoe_soprot_obratnihy_simens1sm, 620, "x/1", "x*1", "0123456789.-", 5),
                    new DataUnit(625, 36, R.string.ehlektricheskoe_soprot_abomabom, 622, "x*1000", "x/1000", "0123456789.-", 6),//Ab Ohm
                    new DataUnit(626, 36, R.string.ehlektricheskoe_soprot_edinica_soprotivlenija_sgsm, 625, "x/1", "x*1", "0123456789.-", 7),
                    new DataUnit(627, 36, R.string.ehlektricheskoe_soprot_statomstatom, 621, "x/898755.2", "x*898755.2", "0123456789.-", 8),
                    new DataUnit(628, 36, R.string.ehlektricheskoe_soprot_edinica_soprotivlenija_sgseh, 627, "x/1", "x*1", "0123456789.-", 9),
                    new DataUnit(629, 36, R.string.ehlektricheskoe_soprot_kvantovannoe_soprotivlenie_kholla, 620, "x/25812.807557", "x*25812.807557", "0123456789.-", 10),
            }));
            addedCount++;
            // idsInclude {36} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 632 links to 630 with x/0.0254: 0.0254 in unit 630 gives 1 in 632. Unit 630 links
        // to 631 with x/100, and 631 links to 633 with x/1000000.
        if (((idsInc == null) || idsInc.contains(37)) && ((idsExc == null) || !idsExc.contains(37))) {
            // Units 633 and 635 link to each other with x/1000 and x*1000, so 1 in unit 635 gives
            // 0.001 in 633, and 0.001 gives 1 back.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(630, 37, R.string.udeljhn_ehlektrich_soprotivl_om_metromm, 631, "x/100", "x*100", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(631, 37, R.string.udeljhn_ehlektrich_soprotivl_om_santimetromsm, 633, "x/1000000", "x*1000000", "0123456789.-", 2),
                    new DataUnit(632, 37, R.string.udeljhn_ehlektrich_soprotivl_om_djuymomdjuym, 630, "x/0.0254", "x*0.0254", "0123456789.-", 3),
                    new DataUnit(633, 37, R.string.udeljhn_ehlektrich_soprotivl_mikroom_santimetrmkomsm, 635, "x/1000", "x*1000", "0123456789.-", 4),
                    new DataUnit(634, 37, R.string.udeljhn_ehlektrich_soprotivl_mikroom_djuymmkomdjuym, 633, "x/2.54", "x*2.54", "0123456789.-", 5),
                    new DataUnit(635, 37, R.string.udeljhn_ehlektrich_soprotivl_abom_santimetrabomsm, 633, "x*1000", "x/1000", "0123456789.-", 6),
                    new DataUnit(636, 37, R.string.udeljhn_ehlektrich_soprotivl_statom_na_santimetrstatomsm, 630, "x/8987524324.016", "x*8987524324.016", "0123456789.-", 7),
                    new DataUnit(637, 37, R.string.udeljhn_ehlektrich_soprotivl_krugovoy_mil_om_na_fut, 635, "x/166.242611301", "x*166.242611301", "0123456789.-", 8),

            }));
            addedCount++;
            // idsInclude {37} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Units 638 and 639 link to each other: 30 in unit 639 gives 3 in 638 through x/10, and
        // x*10 gives 30 back. Unit 640 multiplies 639 by 0.115129254.
        if (((idsInc == null) || idsInc.contains(38)) && ((idsExc == null) || !idsExc.contains(38))) {
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(638, 38, R.string.urovenjh_zvuka_bel_b, 639, "x/10", "x*10", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(639, 38, R.string.urovenjh_zvuka_decibel_db, 638, "x*10", "x/10", "0123456789.-", 2),//дБ
                    new DataUnit(640, 38, R.string.urovenjh_zvuka_neper_np, 639, "x*0.115129254", "x/0.115129254", "0123456789.-", 3),
            }));
            addedCount++;
            // idsInclude {38} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 643 links to 641 with x/6.283185: 6.283185 in unit 641 gives 1 in 643. Unit 645
        // multiplies 644 by 60, so 1 in unit 644 gives 60 in unit 645.
        if (((idsInc == null) || idsInc.contains(39)) && ((idsExc == null) || !idsExc.contains(39))) {
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(641, 39, R.string.uglovoe_uskorenie_radian_v_sekundu_za_sekundu_rads2, 642, "x/3600", "x*3600", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(642, 39, R.string.uglovoe_uskorenie_radian_v_minutu_za_minutu_radmin2, 641, "x/0.00028", "x*0.00028", "0123456789.-", 2),
                    new DataUnit(643, 39, R.string.uglovoe_uskorenie_oborotov_v_sekundu_za_sekundu_obs2, 641, "x/6.283185", "x*6.283185", "0123456789.-", 3),
                    new DataUnit(644, 39, R.string.uglovoe_uskorenie_oborotov_v_minutu_za_sekundu_obmins, 641, "x/0.104719755", "x*0.104719755", "0123456789.-", 4),
                    new DataUnit(645, 39, R.string.uglovoe_uskorenie_oborotov_v_minutu_za_minutu_obmin2, 644, "x*60", "x/60", "0123456789.-", 5),
            }));
            addedCount++;
            // idsInclude {39} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 656 links to 655 with x/100: 100 in unit 655 gives 1 in 656. Entry 820 sits between
        // 655 and 656 in the list with defNpp 11, and 656 has 12, so listing order and defNpp
        // agree although the ids do not.
        if (((idsInc == null) || idsInc.contains(40)) && ((idsExc == null) || !idsExc.contains(40))) {
            // Units 646 and 647 link to each other by factors of 1000; 648 to 653 and 659 to 665
            // each divide the entry before by 1000, while 654, 655, 657 and 658 divide by 10.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(646, 40, R.string.metricheskie_prefiksih_yokto, 647, "x*1000", "x/1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(647, 40, R.string.metricheskie_prefiksih_cepto, 646, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(648, 40, R.string.metricheskie_prefiksih_atto, 647, "x/1000", "x*1000", "0123456789.-", 3),
                    new DataUnit(649, 40, R.string.metricheskie_prefiksih_femto, 648, "x/1000", "x*1000", "0123456789.-", 4),
                    new DataUnit(650, 40, R.string.metricheskie_prefiksih_piko, 649, "x/1000", "x*1000", "0123456789.-", 5),
                    new DataUnit(651, 40, R.string.metricheskie_prefiksih_nano, 650, "x/1000", "x*1000", "0123456789.-", 6),
                    new DataUnit(652, 40, R.string.metricheskie_prefiksih_mikro, 651, "x/1000", "x*1000", "0123456789.-", 7),
                    new DataUnit(653, 40, R.string.metricheskie_prefiksih_milli, 652, "x/1000", "x*1000", "0123456789.-", 8),
                    new DataUnit(654, 40, R.string.metricheskie_prefiksih_santi, 653, "x/10", "x*10", "0123456789.-", 9),
                    new DataUnit(655, 40, R.string.metricheskie_prefiksih_deci, 654, "x/10", "x*10", "0123456789.-", 10),
                    new DataUnit(820, 40, R.string.metricheskie_prefiksih_no, 655, "x/10", "x*10", "0123456789.-", 11),
                    new DataUnit(656, 40, R.string.metricheskie_prefiksih_deka, 655, "x/100", "x*100", "0123456789.-", 12),
                    new DataUnit(657, 40, R.string.metricheskie_prefiksih_gekto, 656, "x/10", "x*10", "0123456789.-", 13),
                    new DataUnit(658, 40, R.string.metricheskie_prefiksih_kilo, 657, "x/10", "x*10", "0123456789.-", 14),
                    new DataUnit(659, 40, R.string.metricheskie_prefiksih_mega, 658, "x/1000", "x*1000", "0123456789.-", 15),
                    new DataUnit(660, 40, R.string.metricheskie_prefiksih_giga, 659, "x/1000", "x*1000", "0123456789.-", 16),
                    new DataUnit(661, 40, R.string.metricheskie_prefiksih_tera, 660, "x/1000", "x*1000", "0123456789.-", 17),
                    new DataUnit(662, 40, R.string.metricheskie_prefiksih_peta, 661, "x/1000", "x*1000", "0123456789.-", 18),
                    new DataUnit(663, 40, R.string.metricheskie_prefiksih_ehkza, 662, "x/1000", "x*1000", "0123456789.-", 19),
                    new DataUnit(664, 40, R.string.metricheskie_prefiksih_zetta, 663, "x/1000", "x*1000", "0123456789.-", 20),
                    new DataUnit(665, 40, R.string.metricheskie_prefiksih_yotta, 664, "x/1000", "x*1000", "0123456789.-", 21),

            }));
            addedCount++;
            // idsInclude {40} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 673 links to 682 with x/10: 10 in unit 682 gives 1 in unit 673. Every defNpp in
        // this block is 1.
        if (((idsInc == null) || idsInc.contains(41)) && ((idsExc == null) || !idsExc.contains(41))) {
            // Units 674 to 678 each link to the next id with x/1000, and 679 to 681 step by 10, 10
            // and 100 toward 682, after which 682 to 688 continue downward to the pair 688 and
            // 689, which link to each other.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(673, 41, R.string.ehlektricheskaja_emkostjh_farad, 682, "x/10", "x*10", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(674, 41, R.string.ehlektricheskaja_emkostjh_ehksafarad, 675, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(675, 41, R.string.ehlektricheskaja_emkostjh_petafarad, 676, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(676, 41, R.string.ehlektricheskaja_emkostjh_terafarad, 677, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(677, 41, R.string.ehlektricheskaja_emkostjh_gigafarad, 678, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(678, 41, R.string.ehlektricheskaja_emkostjh_megafarad, 679, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(679, 41, R.string.ehlektricheskaja_emkostjh_kilofarad, 680, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(680, 41, R.string.ehlektricheskaja_emkostjh_gektofarad, 681, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(681, 41, R.string.ehlektricheskaja_emkostjh_dekafarad, 682, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(682, 41, R.string.ehlektricheskaja_emkostjh_decifarad, 683, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(683, 41, R.string.ehlektricheskaja_emkostjh_santifarad, 684, "x/10", "x*10", "0123456789.-", 1),
                    new DataUnit(684, 41, R.string.ehlektricheskaja_emkostjh_millifarad, 685, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(685, 41, R.string.ehlektricheskaja_emkostjh_mikrofarad, 686, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(686, 41, R.string.ehlektricheskaja_emkostjh_nanofarad, 687, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(687, 41, R.string.ehlektricheskaja_emkostjh_pikofarad, 688, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(688, 41, R.string.ehlektricheskaja_emkostjh_femtofarad, 689, "x/1000", "x*1000", "0123456789.-", 1),
                    new DataUnit(689, 41, R.string.ehlektricheskaja_emkostjh_attofarad, 688, "x*1000", "x/1000", "0123456789.-", 1),
                    new DataUnit(690, 41, R.string.ehlektricheskaja_emkostjh_kulon_na_voljht, 673, "x", "x", "0123456789.-", 1),
                    new DataUnit(691, 41, R.string.ehlektricheskaja_emkostjh_abfarad, 677, "x", "x", "0123456789.-", 1),
                    new DataUnit(692, 41, R.string.ehlektricheskaja_emkostjh_edinica_emkosti_sgsm, 691, "x", "x", "0123456789.-", 1),
                    new DataUnit(693, 41, R.string.ehlektricheskaja_emkostjh_statfarad, 687, "x/1.1126", "x*1.1126", "0123456789.-", 1),
                    new DataUnit(694, 41, R.string.ehlektricheskaja_emkostjh_edinica_emkosti_sgseh, 693, "x", "x", "0123456789.-", 1),

            }));
            addedCount++;
            // idsInclude {41} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Entries 802 and 805 link to each other through the [func] pair mlToGr and grToMl,
        // swapped between them, and the arithmetic entries hang off that pair: 801 divides 802 by
        // 1000, and 808 and 809 divide 805 by 10 and 5.
        if (((idsInc == null) || idsInc.contains(43)) && ((idsExc == null) || !idsExc.contains(43))) {
            // Unit 806 links to 807 with x/16, 807 to 809 with x/3 and 809 to 805 with x/5, so 240
            // in unit 805 gives 48 in 809, 16 in 807 and 1 in 806.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(801, 43, R.string.cooking_kg, 802, "x/1000", "x*1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(802, 43, R.string.cooking_gr, 805, "[func]mlToGr", "[func]grToMl", "0123456789.-", 1),
                    new DataUnit(803, 43, R.string.cooking_l, 804, "x/10", "x*10", "0123456789.-", 3),
                    new DataUnit(804, 43, R.string.cooking_dl, 805, "x/100", "x*100", "0123456789.-", 4),
                    new DataUnit(805, 43, R.string.cooking_ml, 802, "[func]grToMl", "[func]mlToGr", "0123456789.-", 5),
                    new DataUnit(806, 43, R.string.cooking_stakan, 807, "x/16", "x*16", "0123456789.-", 6),
                    new DataUnit(807, 43, R.string.cooking_stlojka, 809, "x/3", "x*3", "0123456789.-", 7),
                    new DataUnit(808, 43, R.string.cooking_desertlojka, 805, "x/10", "x*10", "0123456789.-", 8),
                    new DataUnit(809, 43, R.string.cooking_chaynljka, 805, "x/5", "x*5", "0123456789.-", 9),
                    new DataUnit(810, 43, R.string.cooking_shepotka, 809, "x*16", "x/16", "0123456789.-", 10),
                    new DataUnit(811, 43, R.string.cooking_fynt, 802, "x/453.59237", "x*453.59237", "0123456789.-", 11),
                    new DataUnit(812, 43, R.string.cooking_yncia, 811, "x*16", "x/16", "0123456789.-", 12),
                    new DataUnit(813, 43, R.string.cooking_jidpinta, 803, "x/0.473176473", "x*0.473176473", "0123456789.-", 13),
                    new DataUnit(814, 43, R.string.cooking_suhpinta, 803, "x/0.5506104713575", "x*0.5506104713575", "0123456789.-", 14),
                    new DataUnit(815, 43, R.string.cooking_pintagb, 803, "x/0.56826125", "x*0.56826125", "0123456789.-", 15),
                    new DataUnit(816, 43, R.string.cooking_jidyncia, 805, "x/29.573531", "x*29.573531", "0123456789.-", 16),
                    new DataUnit(817, 43, R.string.cooking_jidynciagb, 815, "x*20", "x/20", "0123456789.-", 17),

            }));
            addedCount++;
            // idsInclude {43} returns here; 43 is the category id, whereas getDataCategories
            // selects the same entry as group 2.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Units 901 and 907 link to each other with 1/4186.8/x*4186.8, which evaluates left to
        // right as 1/x: 2 in unit 907 gives 0.5 in unit 901, and the same formula maps 0.5 back to
        // 2. An input of 0 divides by zero.
        if (((idsInc == null) || idsInc.contains(44)) && ((idsExc == null) || !idsExc.contains(44))) {
            // Unit 902 links to 901 with x/1000: 2000 in unit 901 gives 2 in 902. Units 908, 909
            // and 910 multiply 907 by 1000, 4186.8 and 4184.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(901, 44, R.string.temp_sgoranija_dzhoul_na_kilogramm, 907, "1/4186.8/x*4186.8", "1/4186.8/x*4186.8", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(902, 44, R.string.temp_sgoranija_kilodzhoul_na_kilogramm, 901, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(903, 44, R.string.temp_sgoranija_mezhdunarodnaja_kalorija_na_gramm, 902, "x/4.1868", "x*4.1868", "0123456789.-", 3),
                    new DataUnit(904, 44, R.string.temp_sgoranija_termohimicheskaja_kalorija_na_gramm, 902, "x/4.184", "x*4.184", "0123456789.-", 4),
                    new DataUnit(905, 44, R.string.temp_sgoranija_brit_termohim_edinica_mezhd_na_funt, 903, "x*1.8", "x/1.8", "0123456789.-", 5),
                    new DataUnit(906, 44, R.string.temp_sgoranija_brit_termohim_edinica_term_na_funt, 904, "x*1.8", "x/1.8", "0123456789.-", 6),
                    new DataUnit(907, 44, R.string.temp_sgoranija_kilogramm_na_dzhoul, 901, "1/4186.8/x*4186.8", "1/4186.8/x*4186.8", "0123456789.-", 7),
                    new DataUnit(908, 44, R.string.temp_sgoranija_kilogramm_na_kilodzhoul, 907, "x*1000", "x/1000", "0123456789.-", 8),
                    new DataUnit(909, 44, R.string.temp_sgoranija_gramm_na_mezhdunarodnuju_kaloriju, 907, "x*4186.8", "x/4186.8", "0123456789.-", 9),
                    new DataUnit(910, 44, R.string.temp_sgoranija_gramm_na_termohimicheskuju_kaloriju, 907, "x*4184", "x/4184", "0123456789.-", 10),
                    new DataUnit(911, 44, R.string.temp_sgoranija_funt_na_mezhdunarodnuju_britanskuju_termicheskuju_edinicu_btu, 909, "x/1.8", "x*1.8", "0123456789.-", 11),
                    new DataUnit(912, 44, R.string.temp_sgoranija_funt_na_termohimicheskuju_britanskuju_termicheskuju_edinicu_btu, 910, "x/1.8", "x*1.8", "0123456789.-", 12),
                    new DataUnit(913, 44, R.string.temp_sgoranija_funt_na_loshadinuju_silu_chas, 914, "x/447.3872584108823", "x*447.3872584108823", "0123456789.-", 13),
                    new DataUnit(914, 44, R.string.temp_sgoranija_gramm_na_metricheskuju_loshadinuju_silu_chas, 907, "x*2647795500", "x/2647795500", "0123456789.-", 14),
                    new DataUnit(915, 44, R.string.temp_sgoranija_gramm_na_kilovatt_chas, 908, "x*3600000", "x/3600000", "0123456789.-", 15),

            }));
            addedCount++;
            // idsInclude {44} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Units 10001 and 10002 link to each other: 1 in unit 10001 gives 100 in 10002 through
        // x*100, and x/100 goes back. The entry listed first, 10016, has the highest id.
        if (((idsInc == null) || idsInc.contains(45)) && ((idsExc == null) || !idsExc.contains(45))) {
            // defNpp 1 is shared by 10016 and 10001, and from 10002 on it rises with the id. Unit
            // 10013 multiplies 10012 by 2000, 10014 multiplies that by 12 and 10015 by 16, so 1 in
            // unit 10012 gives 384000 in unit 10015.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(10016, 45, R.string.krut_moment_dekanjuton_metr, 10001, "x/10", "x*10", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(10001, 45, R.string.krut_moment_njuton_metr, 10002, "x/100", "x*100", "0123456789.-", 1),
                    new DataUnit(10002, 45, R.string.krut_moment_njuton_santimetr, 10001, "x*100", "x/100", "0123456789.-", 2),
                    new DataUnit(10003, 45, R.string.krut_moment_dina_metr, 10002, "x*1000", "x/1000", "0123456789.-", 3),
                    new DataUnit(10004, 45, R.string.krut_moment_dina_santimetr, 10003, "x*100", "x/100", "0123456789.-", 4),
                    new DataUnit(10005, 45, R.string.krut_moment_tonna_sily_metr, 10001, "x/9806.65", "x*9806.65", "0123456789.-", 5),
                    new DataUnit(10006, 45, R.string.krut_moment_tonna_sily_santimetr, 10005, "x*100", "x/100", "0123456789.-", 6),
                    new DataUnit(10007, 45, R.string.krut_moment_kilogramm_sily_metr, 10006, "x*10", "x/10", "0123456789.-", 7),
                    new DataUnit(10008, 45, R.string.krut_moment_kilogramm_sily_santimetr, 10007, "x*100", "x/100", "0123456789.-", 8),
                    new DataUnit(10009, 45, R.string.krut_moment_gramm_sily_metr, 10008, "x*10", "x/10", "0123456789.-", 9),
                    new DataUnit(10010, 45, R.string.krut_moment_gramm_sily_santimetr, 10009, "x*100", "x/100", "0123456789.-", 10),
                    new DataUnit(10011, 45, R.string.krut_moment_dlinnaja_tonna_sily_fut, 10001, "x/3037", "x*3037", "0123456789.-", 11),
                    new DataUnit(10012, 45, R.string.krut_moment_korotkaja_tonna_sily_fut, 10001, "x/2712", "x*2712", "0123456789.-", 12),
                    new DataUnit(10013, 45, R.string.krut_moment_funt_sily_fut, 10012, "x*2000", "x/2000", "0123456789.-", 13),
                    new DataUnit(10014, 45, R.string.krut_moment_funt_sily_djujm, 10013, "x*12", "x/12", "0123456789.-", 14),
                    new DataUnit(10015, 45, R.string.krut_moment_uncija_sily_djujm, 10014, "x*16", "x/16", "0123456789.-", 15),
            }));
            addedCount++;
            // idsInclude {45} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Units 11001 to 11008 each link to the next id with x/1000, and 11009 links back to 11008
        // with x*1000: 1000 in unit 11006 gives 1 in unit 11005.
        if (((idsInc == null) || idsInc.contains(50)) && ((idsExc == null) || !idsExc.contains(50))) {
            // Entry 11013 writes its divisor as (10^15) with ^ rather than a decimal literal;
            // entries 11012 and 11015 use x, so each equals the unit it links to.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(11001, 50, R.string.naprjazhenie_teravolt, 11002, "x/1000", "x*1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(11002, 50, R.string.naprjazhenie_gigavolt, 11003, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(11003, 50, R.string.naprjazhenie_megavolt, 11004, "x/1000", "x*1000", "0123456789.-", 3),
                    new DataUnit(11004, 50, R.string.naprjazhenie_kilovolt, 11005, "x/1000", "x*1000", "0123456789.-", 4),
                    new DataUnit(11005, 50, R.string.naprjazhenie_volt, 11006, "x/1000", "x*1000", "0123456789.-", 5),
                    new DataUnit(11006, 50, R.string.naprjazhenie_millivolt, 11007, "x/1000", "x*1000", "0123456789.-", 6),
                    new DataUnit(11007, 50, R.string.naprjazhenie_mikrovolt, 11008, "x/1000", "x*1000", "0123456789.-", 7),
                    new DataUnit(11008, 50, R.string.naprjazhenie_nanovolt, 11009, "x/1000", "x*1000", "0123456789.-", 8),
                    new DataUnit(11009, 50, R.string.naprjazhenie_pikovolt, 11008, "x*1000", "x/1000", "0123456789.-", 9),
                    new DataUnit(11010, 50, R.string.naprjazhenie_abvolt, 11008, "x/10", "x*10", "0123456789.-", 10),
                    new DataUnit(11011, 50, R.string.naprjazhenie_statvolt, 11007, "x/299792500", "x*299792500", "0123456789.-", 11),
                    new DataUnit(11012, 50, R.string.naprjazhenie_vatt_na_amper, 11005, "x", "x", "0123456789.-", 12),
                    new DataUnit(11013, 50, R.string.naprjazhenie_plankovskoe_naprjazhenie, 11001, "x/(10^15)", "x*(10^15)", "0123456789.-", 13),
                    new DataUnit(11014, 50, R.string.naprjazhenie_edinica_jelektricheskogo_potenciala_sgsm, 11008, "x/10", "x*10", "0123456789.-", 14),
                    new DataUnit(11015, 50, R.string.naprjazhenie_edinica_jelektricheskogo_potenciala_sgsje, 11011, "x", "x", "0123456789.-", 15),
            }));
            addedCount++;
            // idsInclude {50} returns here.
            if (idsInc != null && idsInc.size() <= addedCount) return result.toArray(new DataUnit[0]);
        }

        // Unit 12005 links to 12001 with x/3600: 3600 in unit 12001 gives 1 in 12005. Entry 12010
        // writes its constant with ^ and a negative exponent.
        if (((idsInc == null) || idsInc.contains(51)) && ((idsExc == null) || !idsExc.contains(51))) {
            // Unit 12008 equals 12002 through x, and 12007 divides 12008 by 1000.
            result.addAll(Arrays.asList(new DataUnit[]{
                    new DataUnit(12001, 51, R.string.jelektr_zarjad_kulon, 12002, "x/1000", "x*1000", "0123456789.-", 1),//код единицы измерения, код категории, локация, идентификатор связи,формула, обратная формула, цифровая клавиатура, дефолтное или нет значение
                    new DataUnit(12002, 51, R.string.jelektr_zarjad_millikulon, 12003, "x/1000", "x*1000", "0123456789.-", 2),
                    new DataUnit(12003, 51, R.string.jelektr_zarjad_mikrokulon, 12004, "x/1000", "x*1000", "0123456789.-", 3),
                    new DataUnit(12004, 51, R.string.jelektr_zarjad_nanokulon, 12003, "x*1000", "x/1000", "0123456789.-", 4),
                    new DataUnit(12005, 51, R.string.jelektr_zarjad_amper_chas, 12001, "x/3600", "x*3600", "0123456789.-", 5),
                    new DataUnit(12006, 51, R.string.jelektr_zarjad_milliamper_chas, 12002, "x/3600", "x*3600", "0123456789.-", 6),
                    new DataUnit(12007, 51, R.string.jelektr_zarjad_amper_sekunda, 12008, "x/1000", "x*1000", "0123456789.-", 7),
                    new DataUnit(12008, 51, R.string.jelektr_zarjad_milliamper_sekunda, 12002, "x", "x", "0123456789.-", 8),
                    new DataUnit(12009, 51, R.string.jelektr_zarjad_faradej, 12001, "x/96485.3415", "x*96485.3415", "0123456789.-", 9),
                    new DataUnit(12010, 51, R.string.jelektr_zarjad_jelementarnyj_jelektricheskij_zarjad, 12001, "x/(1.6021766208*(10^-19))", "x*(1.6021766208*(10^-19))", "0123456789.-", 10),

            }));
            // This last block leaves addedCount unchanged and compares against addedCount + 1,
            // which has the same effect as counting it first: idsInclude {51} returns here.
            if (idsInc != null && idsInc.size() <= addedCount + 1) return result.toArray(new DataUnit[0]);
        }

        // Reached with a null include list, or when some included id produced no block because it
        // was excluded or has none, as with 42 or 46; the array is empty when nothing was added.
        return result.toArray(new DataUnit[0]);
    }

    /**
     * Получение списка комбинированных единиц
     */
    public static DataCombo[] getDataCombo() {
        // Each call creates five new DataCombo objects and a new array, so a caller that edits
        // fields of the result does not change what later calls return. Entries follow the
        // constructor order: combo category first, then for each of three slots a category, a unit
        // id and a formula.
        return new ArrayList<>(Arrays.asList(new DataCombo[]{
                new DataCombo(46, 2, 58, "x2/x3", 12, 254, "x1*x3", 26, 403, "x2/x1"),
                new DataCombo(47, 1, 5, "x2*100/x3", 7, 162, "x1*x3/100", 24, 383, "100*x2/x1"),
                new DataCombo(48, 1, 5, "x2*x3", 2, 60, "x1/x3", 10, 209, "x1/x2"),
                new DataCombo(49, 36, 620, "x3/x2", 11, 242, "x3/x1", 50, 11005, "x2*x1"),
                new DataCombo(52, 8, 180, "x3*x2", 51, 12005, "x1/x3", 50, 11005, "x1/x2"),
        })).toArray(new DataCombo[0]);
    }

    /**
     * Класс для описания одной единицы измерения
     */
    public static class DataUnit {
        /**
         * Looked up by getCategoryIdByUnitId and referenced by other units' linkId and by
         * DataCombo unitId fields; ids are not in ascending order within a block.
         */
        public int id;//идентификатор единицы измерения
        /**
         * Set to the id of the block that lists the entry, the same number that block's include
         * and exclude test checks.
         */
        public int categoryId;//код категории единиц ичмерения
        /**
         * A string resource id; 0 when the unit was built with the text constructor.
         */
        public int nameRes;//ID ресурса локации
        /**
         * Example: unit 5 has linkId 4 and formula x/1000, so 1500 in unit 4 gives 1.5 in unit 5.
         */
        public int linkId;//ID единицы измерения, для которой вводим связь
        /**
         * Written in x with +, -, *, /, parentheses and ^; entries of category 13 and units 271,
         * 802 and 805 hold a [func]-prefixed name instead of an expression.
         */
        public String formula;//формула, с помощью которой переводим значение связанной единицы в текущую единицу
        /**
         * Usually the algebraic inverse of formula; for self-inverse forms such as 100/x or
         * 299792458/x the two strings are identical.
         */
        public String formulaBack;//обратная формула
        /**
         * "0123456789.-" outside category 13, where each entry has its own set.
         */
        public String symbols;//допустимые символы
        /**
         * Several entries in one category can share a value, as 1 does for most of category 1, so
         * the value alone does not single out one unit.
         */
        public int defNpp;//по умолчанию выбранная единица, позиция для приоритета

        /**
         * Assigned only by the text constructor; units built from a resource id leave it null.
         */
        public String nameText;

        /**
         * Stores the arguments as given, without checking that linkId names an existing unit or
         * that the formulas parse; being private, it can be called only from code inside
         * DataUnits.
         */
        private DataUnit(int id, int categoryId, int nameRes, int linkId, String formula, String formulaBack, String symbols, int defNpp) {
            this.id = id;
            this.categoryId = categoryId;
            this.nameRes = nameRes;
            this.linkId = linkId;
            this.formula = formula;
            this.formulaBack = formulaBack;
            this.symbols = symbols;
            this.defNpp = defNpp;
        }

        private DataUnit(int id, int categoryId, String nameText, int linkId, String formula, String formulaBack, String symbols, int defNpp) {
            // Delegates with nameRes 0, so a unit built this way carries its name only in
            // nameText.
            this(id, categoryId, 0, linkId, formula, formulaBack, symbols, defNpp);
            this.nameText = nameText;
        }

        //Узнать код категории единицы с данным id
        public static int getCategoryIdByUnitId(int unitId, DataUnit[] dataUnits) {
            // Linear scan in array order: the first entry whose id matches decides, so with
            // repeated ids the earlier entry wins. A null array throws NullPointerException from
            // the enhanced for loop.
            for (DataUnit unit : dataUnits) if (unit.id == unitId) return unit.categoryId;
            // -1 signals no match, including for an empty array; the category ids in the tables
            // above are all positive, so -1 cannot be mistaken for a real one.
            return -1;
        }
    }

    /**
     * Информация о категории единиц измерения
     */
    public static class DataCategory {
        /**
         * Assigned by the three-argument constructor, which is how every group 1 entry gets it.
         */
        public static final int TYPE_CLASSIC = 1;//вид типа единиц измерения (классический, одна шторка)
        /**
         * Only entry 43 uses this type.
         */
        public static final int TYPE_WITH_ADDITION = 2;//вид типа единиц измерения (классический два фрэйма)
        /**
         * Used by entries 46, 47, 48, 49 and 52, exactly the categories that have a DataCombo in
         * getDataCombo.
         */
        public static final int TYPE_COMBO = 3;//для комбинированных единиц: ввод с клавиатуры + шторка с единицами
        /**
         * Used by entry 70 and by every entry in the tree beneath it.
         */
        public static final int TYPE_VIEW_XML_TABLE = 4;//Вид фрагмента: таблица из xml-разметки
        /**
         * Matched against DataUnit.categoryId and DataCombo.categoryId, and referenced as parentId
         * by child entries.
         */
        public int id;//идентификатор типа величины
        /**
         * 0 for roots; each child names an entry listed before it, e.g. 111 names 110, which names
         * 100, which names 70.
         */
        public int parentId;//идентификатор родительского типа (для таблиц отображения ссылок и запросов)
        public int nameRes;//ID ресурса локации
        /**
         * 0 unless the six- or seven-argument constructor receives a value; entries 700 and 800
         * pass 0 explicitly.
         */
        public int infoRes;//ID ресурса информации (только table)
        /**
         * A layout resource id for leaves of the tree and 0 for every other entry.
         */
        public int xmlRes;//ID ресурса xml
        /**
         * A relative path; tree entries use a folder prefix, as in clothes/obuv.png.
         */
        public String icon;//имя иконки в assets
        public int type;//тип категории (TYPE_**)
        /**
         * No constructor assigns it, so it is null unless set from outside.
         */
        public String otherFunc;//название дополнительно функции


        /**
         * Конструктор с типом TYPE_CLASSIC
         */
        private DataCategory(int id, int nameRes, String icon) {
            // Gives TYPE_CLASSIC with parentId, infoRes and xmlRes all 0; the argument order is
            // id, nameRes, icon.
            this(id, TYPE_CLASSIC, nameRes, icon);
        }

        /**
         * Конструктор цельного типа
         */
        private DataCategory(int id, int type, int nameRes, String icon) {
            // parentId 0 makes the entry a root, as for entries 43, 46 and 70.
            this(id, type, 0, nameRes, icon);
        }

        private DataCategory(int id, int type, int parentId, int nameRes, String icon) {
            // infoRes 0 is what inner tree nodes such as 110 or 1210 end up with.
            this(id, type, parentId, nameRes, 0, icon);
        }

        private DataCategory(int id, int type, int parentId, int nameRes, int infoRes, String icon) {
            // xmlRes 0; no entry in the tables reaches this constructor directly.
            this(id, type, parentId, nameRes, infoRes, 0, icon);
        }

        /**
         * Every shorter constructor ends here. The argument order is type then parentId, so (100,
         * TYPE_VIEW_XML_TABLE, 70, ...) yields type 4 and parentId 70; since both are int, a
         * swapped pair still compiles.
         */
        private DataCategory(int id, int type, int parentId, int nameRes, int infoRes, int xmlRes, String icon) {
            this.id = id;
            this.type = type;
            this.nameRes = nameRes;
            this.infoRes = infoRes;
            this.icon = icon;
            this.parentId = parentId;
            this.xmlRes = xmlRes;
        }
    }

    /**
     * Информация о комбинированной единицы измерения
     */
    public static class DataCombo {
        /**
         * One of the TYPE_COMBO category ids from getDataCategories: 46, 47, 48, 49 or 52.
         */
        public int categoryId;//идентификатор категории комбинированной единицы
        /**
         * In the five entries this equals the category of unitId1 in getDataUnits, e.g. 2 for unit
         * 58, so getCategoryIdByUnitId over the full unit array returns the same number.
         */
        public int categoryId1;//идентификатор типа сраниваемых величин первой единицы
        public int categoryId2;//идентификатор типа сраниваемых величин второй еденицы
        public int categoryId3;//идентификатор типа сраниваемых величин третьей единицы
        /**
         * Unit ids taken from the getDataUnits tables, e.g. 620, 242 and 11005 for combo 49.
         */
        public int unitId1;//идентификатор первой единицы
        public int unitId2;//идентификатор второй единицы
        public int unitId3;//идентификатор третьей единицы
        /**
         * In all five entries of getDataCombo, formula1 expresses x1 through x2 and x3, and
         * likewise for the other two: in combo 49, x2 = 2 and x3 = 10 give x1 = 10/2 = 5, and
         * formula3 x2*x1 gives 10 back.
         */
        public String formula1;//формула расчета, при вводе величины первой единицы
        public String formula2;//формула расчета, при вводе величины второй единицы
        public String formula3;//формула расчета, при вводе величины третьей единицы

        /**
         * The argument order groups category, unit and formula per slot, unlike the field order,
         * so DataCombo(49, 36, 620, "x3/x2", ...) sets categoryId1 to 36, unitId1 to 620 and
         * formula1 to x3/x2.
         */
        private DataCombo(int categoryId, int categoryId1, int unitId1, String formula1, int categoryId2, int unitId2, String formula2, int categoryId3, int unitId3, String formula3) {
            this.categoryId = categoryId;
            this.categoryId1 = categoryId1;
            this.categoryId2 = categoryId2;
            this.categoryId3 = categoryId3;
            this.unitId1 = unitId1;
            this.unitId2 = unitId2;
            this.unitId3 = unitId3;
            this.formula1 = formula1;
            this.formula2 = formula2;
            this.formula3 = formula3;
        }
    }
}
