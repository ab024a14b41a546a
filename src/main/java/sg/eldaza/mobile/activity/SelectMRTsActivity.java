/*
 * Builds a selection screen of rail lines and returns the checked station ids to the activity that
 * started it. Each line gets a colored header row that expands or collapses a list of station
 * checkboxes. onCreate pairs each station array in mrtLines with a header entry in a local list,
 * matched by index. Checkbox listeners add and remove ids in the shared ids set. The title bar's
 * action runs selectionDone, which refuses an empty set with a dialog. Otherwise it puts a
 * comma-separated id string and a count message into the result Intent and finishes.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;

/**
 * Results leave this activity only through setResult(RESULT_OK) followed by finish in
 * selectionDone, so callers should start it for a result and read the "ids" and "resultText"
 * extras.
 */
public class SelectMRTsActivity extends Activity {

    /**
     * Container that onCreate fills, for each line in order, with a header row, that line's
     * station list and a divider.
     */
    LinearLayout mrts;
    /**
     * Title bar whose action text is the "done" string resource; clicking that action is what runs
     * selectionDone.
     */
    TitleBar2 titlebar2;


    /**
     * Each station array pairs a display label with an integer id. The id becomes the checkbox tag
     * and later part of the result string. A station on several lines is repeated in each array
     * with the same id: Jurong East is 4469 here, in the North South array and in the Jurong
     * Region array. Checking it on any line therefore refers to the same entry in ids.
     */
    POJOMrtStation[] redefinedSearchMrtEastWestLineDescriptions = new POJOMrtStation[]{
            new POJOMrtStation("Joo Koon MRT (EW29)", 4941),
            new POJOMrtStation("Pioneer MRT (EW28)", 4951),
            new POJOMrtStation("Boon Lay (EW27)", 4424),
            new POJOMrtStation("Lakeside (EW26)", 4425),
            new POJOMrtStation("Chinese Garden (EW25)", 4426),
            new POJOMrtStation("Jurong East (EW24 NS1)", 4469),
            new POJOMrtStation("Clementi (EW23)", 4428),
            new POJOMrtStation("Dover (EW22)", 4429),
            new POJOMrtStation("Buona Vista (EW21)", 4430),
            new POJOMrtStation("Commonwealth (EW20)", 4431),
            new POJOMrtStation("Queenstown (EW19)", 4432),
            new POJOMrtStation("Redhill (EW18)", 4433),
            new POJOMrtStation("Tiong Bahru (EW17)", 4434),
            new POJOMrtStation("Outram Park (EW16 NE3)", 4454),
            new POJOMrtStation("Tanjong Pagar (EW15)", 4436),
            new POJOMrtStation("Raffles Place (EW14 NS26)", 4491),
            new POJOMrtStation("City Hall (EW13 NS25)", 4492),
            new POJOMrtStation("Bugis (EW12)", 4439),
            new POJOMrtStation("Lavender (EW11)", 4440),
            new POJOMrtStation("Kallang (EW10)", 4441),
            new POJOMrtStation("Aljunied (EW9)", 4442),
            new POJOMrtStation("Paya Lebar (EW8, CC9)", 4443),
            new POJOMrtStation("Eunos (EW7)", 4444),
            new POJOMrtStation("Kembangan (EW6)", 4445),
            new POJOMrtStation("Bedok (EW5)", 4446),
            new POJOMrtStation("Tanah Merah (EW4)", 4447),
            new POJOMrtStation("Simei (EW3)", 4448),
            new POJOMrtStation("Tampines (EW2)", 4449),
            new POJOMrtStation("Pasir Ris (EW1)", 4450),
            new POJOMrtStation("Expo (CG1)", 4451),
            new POJOMrtStation("Changi Airport (CG2)", 4452)
    };
    /**
     * Second entry added to mrtLines, so it must stay paired with the second header entry ("NS")
     * built in onCreate.
     */
    POJOMrtStation[] redefinedSearchMrtNorthSouthLineDescriptions = new POJOMrtStation[]{
            new POJOMrtStation("Jurong East (EW24 NS1)", 4469),
            new POJOMrtStation("Bukit Batok (NS2)", 4470),
            new POJOMrtStation("Bukit Gombak (NS3)", 4471),
            new POJOMrtStation("Choa Chu Kang (NS4)", 4494),
            new POJOMrtStation("Yew Tee (NS5)", 4473),
            new POJOMrtStation("Kranji (NS7)", 4474),
            new POJOMrtStation("Marsiling (NS8)", 4475),
            new POJOMrtStation("Woodlands (NS9)", 4476),
            new POJOMrtStation("Admiralty (NS10)", 4477),
            new POJOMrtStation("Sembawang (NS11)", 4478),
            new POJOMrtStation("Yishun (NS13)", 4479),
            new POJOMrtStation("Khatib (NS14)", 4480),
            new POJOMrtStation("Yio Chu Kang (NS15)", 4481),
            new POJOMrtStation("Ang Mo Kio (NS16)", 4482),
            new POJOMrtStation("Bishan (NS17, CC15)", 4484),
            new POJOMrtStation("Braddell(NS18)", 4483),
            new POJOMrtStation("Toa Payoh (NS19)", 4485),
            new POJOMrtStation("Novena (NS20)", 4486),
            new POJOMrtStation("Newton (NS21)", 4487),
            new POJOMrtStation("Orchard (NS22)", 4488),
            new POJOMrtStation("Somerset (NS23)", 4489),
            new POJOMrtStation("Dhoby Ghaut (NS24 NE6 CC1)", 4490),
            new POJOMrtStation("City Hall (EW13 NS25)", 4492),
            new POJOMrtStation("Raffles Place (EW14 NS26)", 4491),
            new POJOMrtStation("Marina Bay (NS27)", 4493)};
    /**
     * Third in mrtLines, paired with the "NE" header; interchange stations reuse the ids from the
     * other arrays, e.g. Outram Park keeps 4454 as on the East West array.
     */
    POJOMrtStation[] redefinedSearchMrtNorthEastLineDescriptions = new POJOMrtStation[]{
            new POJOMrtStation("Harbourfront (NE1 CC29)", 4453),
            new POJOMrtStation("Outram Park (NE3 EW16 TE17)", 4454),
            new POJOMrtStation("Chinatown (NE4 DT19)", 4455),
            new POJOMrtStation("Clarke Quay (NE5)", 4456),
            new POJOMrtStation("Dhoby Ghaut (NE6 NS24 CC1)", 4490),
            new POJOMrtStation("Little India (NE7 DT12)", 4458),
            new POJOMrtStation("Farrer Park (NE8)", 4459),
            new POJOMrtStation("Boon Keng (NE9)", 4460),
            new POJOMrtStation("Potong Pasir (NE10)", 4461),
            new POJOMrtStation("Woodleigh (NE11)", 4462),
            new POJOMrtStation("Serangoon (NE12, CC13)", 4463),
            new POJOMrtStation("Kovan (NE13)", 4464),
            new POJOMrtStation("Hougang (NE14)", 4465),
            new POJOMrtStation("Buangkok (NE15)", 4466),
            new POJOMrtStation("Sengkang (NE16 STC)", 4467),
            new POJOMrtStation("Punggol (NE17 PTC)", 4468)};
    /**
     * Fourth in mrtLines, paired with the "CC" header; Bishan, Serangoon, Paya Lebar and Dhoby
     * Ghaut reuse ids already listed on other lines.
     */
    POJOMrtStation[] redefinedSearchMrtCircleLineDescriptions = new POJOMrtStation[]{
            new POJOMrtStation("Telok Blangah MRT (CC28)", 4961),
            new POJOMrtStation("Labrador Park MRT (CC27)", 4971),
            new POJOMrtStation("Pasir Panjang MRT (CC26)", 4981),
            new POJOMrtStation("Haw Par Villa MRT (CC25)", 4991),
            new POJOMrtStation("Kent Ridge MRT (CC24)", 5001),
            new POJOMrtStation("One North MRT (CC23)", 5011),
            new POJOMrtStation("Holland Village MRT (CC21)", 5021),
            new POJOMrtStation("Farrer Road MRT (CC20)", 5031),
            new POJOMrtStation("Botanic Gardens MRT (CC19)", 5041),
            new POJOMrtStation("Bukit Brown MRT Circle Line U/C (CC18)", 5051),
            new POJOMrtStation("Caldecott MRT (CC17)", 5061),
            new POJOMrtStation("Marymount (CC16)", 5071),
            new POJOMrtStation("Bishan (NS17, CC15)", 4484),
            new POJOMrtStation("Lorong Chuan (CC14)", 5081),
            new POJOMrtStation("Serangoon (NE12, CC13)", 4463),
            new POJOMrtStation("Bartley (CC12)", 5091),
            new POJOMrtStation("Tai Seng (CC11)", 5101),
            new POJOMrtStation("Macpherson (CC10)", 5111),
            new POJOMrtStation("Paya Lebar (EW8, CC9)", 4443),
            new POJOMrtStation("Dakota (CC8)", 5121),
            new POJOMrtStation("Mountbatten (CC7)", 5131),
            new POJOMrtStation("Stadium (CC6)", 5141),
            new POJOMrtStation("Nicoll Highway (CC5)", 5151),
            new POJOMrtStation("Promenade (CC4)", 5161),
            new POJOMrtStation("Esplanade (CC3)", 5171),
            new POJOMrtStation("Bras Basah (CC2)", 5181),
            new POJOMrtStation("Dhoby Ghaut (NS24 NE6 CC1)", 4490)
    };
    /**
     * Fifth in mrtLines, paired with the "DT" header; labels are only display text, so their order
     * inside the array is simply the order the checkboxes appear in.
     */
    POJOMrtStation[] redefinedSearchMrtDowntownLineDescriptions = new POJOMrtStation[]{
            new POJOMrtStation("Bugis (DT14 EW12)", 4439),
            new POJOMrtStation("Tampines (DT32 EW2)", 4449),
            new POJOMrtStation("Expo (CG1 DT35)", 4451),
            new POJOMrtStation("Chinatown (DT19 NE4)", 4455),
            new POJOMrtStation("Little India (DT12 NE7)", 4458),
            new POJOMrtStation("Newton (DT11 NS21)", 4487),
            new POJOMrtStation("Bukit Panjang (DT1 BP6)", 5301),
            new POJOMrtStation("Botanic Gardens MRT (DT9 CC19)", 5041),
            new POJOMrtStation("Macpherson (DT26 CC10)", 5111),
            new POJOMrtStation("Promenade (DT15 CC4)", 5161),
            new POJOMrtStation("Bayfront (DT16 CE1", 5191),
            new POJOMrtStation("Downtown (DT17)", 5201),
            new POJOMrtStation("Telok Ayer (DT18)", 5211),
            new POJOMrtStation("Rochor (DT13)", 5221),
            new POJOMrtStation("Stevens (DT10 TE11)", 5231),
            new POJOMrtStation("Tan Kah Kee (DT8)", 5241),
            new POJOMrtStation("Sixth Avenue (DT7)", 5251),
            new POJOMrtStation("King Albert Park (DT6)", 5261),
            new POJOMrtStation("Beauty World (DT5)", 5271),
            new POJOMrtStation("Hillview (DT3)", 5281),
            new POJOMrtStation("Cashew (DT2)", 5291),
            new POJOMrtStation("Bencoolen (DT21)", 520621),
            new POJOMrtStation("Jalan Besar (DT22)", 520631),
            new POJOMrtStation("Bendemeer (DT23)", 520641),
            new POJOMrtStation("Geylang Bahru (DT24)", 520651),
            new POJOMrtStation("Mattar (DT25)", 520661),
            new POJOMrtStation("Ubi (DT27)", 520671),
            new POJOMrtStation("Kaki Bukit (DT28)", 520681),
            new POJOMrtStation("Bedok North (DT29)", 520691),
            new POJOMrtStation("Bedok Reservoir (DT30)", 520701),
            new POJOMrtStation("Tampines West (DT31)", 520711),
            new POJOMrtStation("Tampines East (DT33)", 520721),
            new POJOMrtStation("Upper Changi (DT34)", 520731),
            new POJOMrtStation("Fort Canning (DT20)", 520741),
            new POJOMrtStation("Sungei Bedok (TES31 DT37)", 600922),
            new POJOMrtStation("Xilin (DT36)", 600932),
    };

    /**
     * Sixth in mrtLines, paired with the "TS" header. Names here carry their own ids, e.g.
     * Woodlands is 592682 here but 4476 on the North South array, so these boxes and the
     * same-named ones elsewhere are tracked separately in ids.
     */
    POJOMrtStation[] redefinedSearchMrtThomsonLineDescriptions = new POJOMrtStation[]{
            new POJOMrtStation("Woodlands North", 592672),
            new POJOMrtStation("Woodlands", 592682),
            new POJOMrtStation("Woodlands South", 592692),
            new POJOMrtStation("Springleaf", 592702),
            new POJOMrtStation("Lentor", 592712),
            new POJOMrtStation("Mayflower", 592722),
            new POJOMrtStation("Bright Hill", 592732),
            new POJOMrtStation("Upper Thomson", 592742),
            new POJOMrtStation("Caldecott", 592752),
            new POJOMrtStation("Mt Pleasant", 592762),
            new POJOMrtStation("Stevens", 592772),
            new POJOMrtStation("Napier", 592782),
            new POJOMrtStation("Orchard BoulePOJOMrtStation[]d", 592792),
            new POJOMrtStation("Orchard", 592802),
            new POJOMrtStation("Great World", 592812),
            new POJOMrtStation("Havelock", 592822),
            new POJOMrtStation("Outram Park", 592842),
            new POJOMrtStation("Maxwell", 592832),
            new POJOMrtStation("Shenton Way", 592852),
            new POJOMrtStation("Marina Bay", 592862),
            new POJOMrtStation("Marina South", 592872),
            new POJOMrtStation("Gardens by the Bay", 592882),
            new POJOMrtStation("Tanjong Rhu", 600042),
            new POJOMrtStation("Katong Park", 600892),
            new POJOMrtStation("Amber", 600902),
            new POJOMrtStation("Marine Parade", 600012),
            new POJOMrtStation("Marine Terrace", 600912),
            new POJOMrtStation("Siglap", 599992),
            new POJOMrtStation("Bayshore", 599982),
            new POJOMrtStation("Bedok South", 599972),
            new POJOMrtStation("Sungei Bedok", 600922)

    };

    /**
     * Seventh in mrtLines, paired with the "JR" header; Choa Chu Kang, Boon Lay and Jurong East
     * reuse ids from other arrays.
     */
    POJOMrtStation[] redefinedSearchMrtJurongRegionLineDescriptions = new POJOMrtStation[] {
            new POJOMrtStation("Choa Chu Kang (JS1 NS4 BP1)", 4494),
            new POJOMrtStation("Choa Chu Kang West (JS2)", 962282),
            new POJOMrtStation("Tengah (JS3)", 962292),
            new POJOMrtStation("Hong Kah (JS4)", 962302),
            new POJOMrtStation("Corporation (JS5)", 962312),
            new POJOMrtStation("Jurong West (JS6)", 962322),
            new POJOMrtStation("Bahar Junction (JS7)", 962332),
            new POJOMrtStation("Boon Lay (JS8 EW27)", 4424),
            new POJOMrtStation("Enterprise (JS9)", 962422),
            new POJOMrtStation("Tukang (JS10)", 962432),
            new POJOMrtStation("Jurong Hill (JS11)", 962442),
            new POJOMrtStation("Jurong Pier (JS12)", 962452),
            new POJOMrtStation("Tengah Plantation (JE1)", 962362),
            new POJOMrtStation("Tengah Park (JE2)", 962372),
            new POJOMrtStation("Bukit Batok West (JE3)", 962382),
            new POJOMrtStation("Toh Guan (JE4)", 962392),
            new POJOMrtStation("Jurong East (JE5 EW24 NS1)", 4469),
            new POJOMrtStation("Jurong Town Hall (JE6)", 962402),
            new POJOMrtStation("Pandan Reservoir (JE7)", 962412),
            new POJOMrtStation("Gek Poh (JW1)", 962342),
            new POJOMrtStation("Tawas (JW2)", 962352),
            new POJOMrtStation("Nanyang Gateway (JW3)", 962462),
            new POJOMrtStation("Nanyang Crescent (JW4)", 962472),
            new POJOMrtStation("Peng Kang Hill (JW5)", 962482),
    };

    /**
     * Eighth in mrtLines, paired with the "CR" header; Bright Hill reuses the id from the Thomson
     * array.
     */
    POJOMrtStation[] redefinedSearchMrtCrossIslandLineDescriptions = new POJOMrtStation[] {
            new POJOMrtStation("Aviation Park (CR2)", 962492),
            new POJOMrtStation("Loyang (CR3)", 962502),
            new POJOMrtStation("Pasir Ris East (CR4)", 962512),
            new POJOMrtStation("Pasir Ris (CR5 EW1)", 4450),
            new POJOMrtStation("Tampines North (CR6)", 962522),
            new POJOMrtStation("Defu (CR7)", 962532),
            new POJOMrtStation("Hougang (CR8 NE14)", 4465),
            new POJOMrtStation("Serangoon North (CR9)", 962542),
            new POJOMrtStation("Tavistock (CR10)", 962552),
            new POJOMrtStation("Ang Mo Kio (CR11 NS16)", 4482),
            new POJOMrtStation("Teck Ghee (CR12)", 962562),
            new POJOMrtStation("Bright Hill (CR13 TE7)", 592732),
    };

    /**
     * Ninth in mrtLines, paired with the "BP" header.
     */
    POJOMrtStation[] redefinedSearchMrtBukitPanjangLrtLineDescriptions = new POJOMrtStation[] {
            new POJOMrtStation("Choa Chu Kang (BP1)", 4494),
            new POJOMrtStation("South View (BP2)", 4495),
            new POJOMrtStation("Keat Hong (BP3)", 4496),
            new POJOMrtStation("Teck Whye (BP4)", 4497),
            new POJOMrtStation("Phoenix (BP5)", 4498),
            new POJOMrtStation("Bukit Panjang (BP6)", 4499),
            new POJOMrtStation("Petir (BP7)", 4500),
            new POJOMrtStation("Pending (BP8)", 4501),
            new POJOMrtStation("Bangkit (BP9)", 4502),
            new POJOMrtStation("Fajar (BP10)", 4503),
            new POJOMrtStation("Segar (BP11)", 4504),
            new POJOMrtStation("Jelapang (BP12)", 4505),
            new POJOMrtStation("Senja (BP13)", 4506),
            new POJOMrtStation("Ten Mile Junction (BP14)", 4507),
    };

    /**
     * Tenth in mrtLines, paired with the "SK" header.
     */
    POJOMrtStation[] redefinedSearchMrtSengkangLrtLineDescriptions = new POJOMrtStation[] {
            new POJOMrtStation("Compassvale (SE1)", 4511),
            new POJOMrtStation("Rumbia (SE2)", 4512),
            new POJOMrtStation("Bakau (SE3)", 4513),
            new POJOMrtStation("Kangkar (SE4)", 4514),
            new POJOMrtStation("Ranggung (SE5)", 4515),
            new POJOMrtStation("Cheng Lim (SW1)", 4516),
            new POJOMrtStation("Farmway (SW2)", 4517),
            new POJOMrtStation("Kupang (SW3)", 4518),
            new POJOMrtStation("Thanggam (SW4)", 4519),
            new POJOMrtStation("Fernvale (SW5)", 4520),
            new POJOMrtStation("Layar (SW6)", 4521),
            new POJOMrtStation("Tongkang (SW7)", 4522),
            new POJOMrtStation("Renjong (SW8)", 4523),
    };

    /**
     * Eleventh and last in mrtLines, paired with the "PG" header.
     */
    POJOMrtStation[] redefinedSearchMrtPunggolLrtLineDescriptions = new POJOMrtStation[] {
            new POJOMrtStation("Cove (PE1)", 593852),
            new POJOMrtStation("Meridian (PE2)", 593862),
            new POJOMrtStation("Coral Edge (PE3)", 593872),
            new POJOMrtStation("Riviera (PE4)", 4508),
            new POJOMrtStation("Kadaloor (PE5)", 4509),
            new POJOMrtStation("Oasis (PE 6)", 4510),
            new POJOMrtStation("Damai (PE7)", 593882),
            new POJOMrtStation("Sam Kee (PW1) U/C", 593892),
            new POJOMrtStation("Teck Lee (PW2) U/C", 593902),
            new POJOMrtStation("Punggol Point (PW3) U/C", 593912),
            new POJOMrtStation("Samudera (PW4) U/C", 593922),
            new POJOMrtStation("Nibong (PW5) U/C", 593932),
            new POJOMrtStation("Sumang (PW6) U/C", 593942),
            new POJOMrtStation("Soo Teck (PW7) U/C", 593952),
    };
    /**
     * Starts empty and is filled in onCreate; its size drives the view-building loop, and its
     * index i selects the matching header entry.
     */
    private List<POJOMrtStation[]> mrtLines = new ArrayList<POJOMrtStation[]>();
    /**
     * Set of checked station ids, written only by the checkbox listeners and read by
     * selectionDone. Because it is a set, an id shared by several lines is counted once in the "N
     * MRTs selected" text.
     */
    HashSet<Integer> ids = new HashSet<Integer>();

    @Override
    public void onCreate(Bundle inst ) {
        super.onCreate(inst);
        // The layout must be set before the findViewById calls below, which look views up in it.
        setContentView(R.layout.select_mrt_layout);

        titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
        titlebar2.setTitle("MRTS");
        titlebar2.setActionText(this.getResources().getString(R.string.done));
        // The title bar action is the only path to selectionDone.
        titlebar2.setActionHandler(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionDone();
            }
        });
        mrts = (LinearLayout)findViewById(R.id.linearlayout_mrt_lines);
        mrtLines.add(redefinedSearchMrtEastWestLineDescriptions);
        mrtLines.add(redefinedSearchMrtNorthSouthLineDescriptions);
        mrtLines.add(redefinedSearchMrtNorthEastLineDescriptions);
        mrtLines.add(redefinedSearchMrtCircleLineDescriptions);
        mrtLines.add(redefinedSearchMrtDowntownLineDescriptions);
        mrtLines.add(redefinedSearchMrtThomsonLineDescriptions);
        mrtLines.add(redefinedSearchMrtJurongRegionLineDescriptions);
        mrtLines.add(redefinedSearchMrtCrossIslandLineDescriptions);
        mrtLines.add(redefinedSearchMrtBukitPanjangLrtLineDescriptions);
        mrtLines.add(redefinedSearchMrtSengkangLrtLineDescriptions);
        mrtLines.add(redefinedSearchMrtPunggolLrtLineDescriptions);

        // Header metadata. abbr is shown in a colored box, color is a color resource id resolved
        // with getColor, and name fills the wide middle cell. The list is read with mrt.get(i) for
        // every i below mrtLines.size(). With eleven entries on each side this lines up, but
        // adding a station array without a header entry would throw IndexOutOfBoundsException.
        final List<POJOmrt> mrt = new ArrayList<POJOmrt>();

        mrt.add(new POJOmrt("EW", R.color.green, "East West Line"));
        mrt.add(new POJOmrt("NS", R.color.red, "North South Line"));
        mrt.add(new POJOmrt("NE", R.color.purple, "North East Line"));
        mrt.add(new POJOmrt("CC", R.color.oragne, "Circle Line"));
        mrt.add(new POJOmrt("DT", R.color.blue, "Downtown Line"));
        mrt.add(new POJOmrt("TS", R.color.darkBrown, "Thomson East Coast Line"));
        mrt.add(new POJOmrt("JR", R.color.jurongRegionMRT, "Jurong Region Line"));
        mrt.add(new POJOmrt("CR", R.color.crossIslandMRT, "Cross Island Line"));
        mrt.add(new POJOmrt("BP", R.color.gray, "Bukit Panjang LRT Line"));
        mrt.add(new POJOmrt("SK", R.color.gray, "Sengkang LRT Line"));
        mrt.add(new POJOmrt("PG", R.color.gray, "Punggol LRT Line"));

        // Used only to inflate the divider after each line's group.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For each line i, appends three things to mrts in order: the header row, the hidden
        // station list, and a divider.
        for(int i =0; i<mrtLines.size(); i++) {
            //separate each MRT line
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The header row's own background shows only where its children leave gaps, since each
            // child sets its own background or is transparent.
            linearLayout.setBackgroundColor(this.getResources().getColor(R.color.lightblue));

            TextView t = new TextView(this);
            t.setText(mrt.get(i).abbr);
            t.setPadding(8, 8, 8, 8);
            t.setBackgroundColor(this.getResources().getColor(mrt.get(i).color));
            // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so a zero width plus a
            // weight works inside this horizontal LinearLayout. The weights 1, 4 and 1 across the
            // three cells split the row in sixths: a 600-pixel row gives 100, 400 and 100 pixels.
            t.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
            t.setGravity(Gravity.CENTER);
            t.setTypeface(null, Typeface.BOLD);
            t.setTextColor(this.getResources().getColor(R.color.white));

            TextView t2 = new TextView(this);
            t2.setText(mrt.get(i).name);
            t2.setPadding(24, 0, 0, 0);
            t2.setGravity(Gravity.LEFT | Gravity.CENTER);
            t2.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 4f));
            t2.setTypeface(null, Typeface.BOLD);
            t2.setTextColor(this.getResources().getColor(R.color.white));

            // Declared final so the header click listener can update it. "+" marks a collapsed
            // group and "-" an expanded one.
            final TextView t3 = new TextView(this);
            t3.setText("+");
            t3.setTextSize(24);
            t3.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
            t3.setGravity(Gravity.CENTER);
            t3.setTextColor(this.getResources().getColor(R.color.white));
            t3.setTypeface(null, Typeface.BOLD);

            linearLayout.addView(t);
            linearLayout.addView(t2);
            linearLayout.addView(t3);
            // The header goes in before its station list, so the list opens directly beneath the
            // row that toggles it.
            mrts.addView(linearLayout);

            // One vertical container per line. It holds every station row and is the view that the
            // header click shows or hides.
            final LinearLayout linearLayoutStations = new LinearLayout(this);
            linearLayoutStations.setOrientation(LinearLayout.VERTICAL);
            linearLayoutStations.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            POJOMrtStation[] stations = mrtLines.get(i);
            for(int j = 0; j< stations.length; j++) {
                final LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Blank 12-pixel-wide view that indents each checkbox from the left edge.
                View v = new View(this);
                v.setLayoutParams(new ViewGroup.LayoutParams(12, ViewGroup.LayoutParams.FILL_PARENT));
                ll.addView(v);

                final CheckBox cb = new CheckBox(this);
                cb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The id is autoboxed to Integer here; the listener casts the tag back to Integer,
                // so the tag must stay an Integer.
                cb.setTag(stations[j].id);
                // Set before the listener is attached, so this initial state fires no callback and
                // ids starts empty.
                cb.setChecked(false);
                cb.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                cb.setText(stations[j].name);
                ll.addView(cb);
                // Keeps ids in step with the box: checking adds the tag's id and unchecking
                // removes it. The id is read from the tag, not from the loop variables, so each
                // listener needs only its own button.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        int id = (Integer) compoundButton.getTag();
                        boolean idContain = ids.contains(id);
                        if (checked) {
                            // HashSet.add would also ignore a duplicate; the contains check just
                            // skips the call when the id is already present.
                            if(!idContain) ids.add(id);
                        } else ids.remove(id);
                    }
                });
                linearLayoutStations.addView(ll);
            }
            // Every group starts hidden; only the first is reopened after its click listener is
            // set.
            linearLayoutStations.setVisibility(View.GONE);
            mrts.addView(linearLayoutStations);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visible group collapses and any other state expands. UIUtil.collapse and
                    // UIUtil.expand handle the view changes, and this listener only keeps the
                    // "+"/"-" text in step.
                    if (linearLayoutStations.getVisibility() == View.VISIBLE) {
                        UIUtil.collapse(linearLayoutStations);
                        // Switches to "+" only when the marker currently reads "-", so the
                        // collapsed marker is "+" either way.
                        if (t3.getText().toString().equals("-")) {
                            t3.setText("+");
                        }
                    } else {
                        UIUtil.expand(linearLayoutStations);
                        t3.setText("-");
                    }

                }
            });
            // The first group (East West) starts open. Visibility is set directly rather than
            // through UIUtil.expand, and the marker is set to match.
            if (i == 0) {
                t3.setText("-");
                linearLayoutStations.setVisibility(View.VISIBLE);
            }

            // Inflating with mrts as root attaches the divider to mrts, after this line's station
            // list. Every group, including the last, therefore ends with a divider.
            inflater.inflate(R.layout.white_divider, mrts);
        }
    }

    /**
     * Called from the title bar action. It either shows a dialog and stays on screen, or sets the
     * result and finishes.
     */
    private void selectionDone() {
        // Blocks an empty selection. This also keeps the substring call below from running on an
        // empty string, where length() - 1 would be -1 and throw.
        if(this.ids.size() == 0) {

            // The activity stays open after the dialog, so the user can keep checking stations.
            UIUtil.getAlertDialog(this, null,
                    "Please select at least 1 MRT station").show();

        } else {
            final Intent intent = new Intent();
            // Ids come out in HashSet iteration order, not in the order the boxes were checked or
            // listed.
            Iterator it = ids.iterator();
            String prefmrts = "";
            while(it.hasNext()) {
                // Each id is followed by a comma. For example, a set holding 4424 and 4469 builds
                // "4424,4469," with the two ids in whatever order the set yields.
                prefmrts += String.valueOf(it.next()) + ",";
            }
            // Drops the final comma, turning "4424,4469," into "4424,4469". The set is non-empty
            // here, so the string always ends with a comma.
            prefmrts = prefmrts.substring(0, prefmrts.length() -1);
            // Summary text built from the set size, e.g. "2 MRTs selected" for two checked ids.
            intent.putExtra("resultText", this.ids.size() + " MRTs selected");
            intent.putExtra("ids", prefmrts);
            // RESULT_OK with this Intent is delivered to the caller's result callback once finish
            // closes the screen.
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Holds a station label and its id. It is an inner (non-static) class, so each instance
     * belongs to this activity; the field initializers above can create them because they run with
     * the activity instance already constructed.
     */
    private class POJOMrtStation {
        String name;
        int id;
        public POJOMrtStation(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Holds a line's header data: short code, color resource id and display name, consumed by
     * index in onCreate.
     */
    private class POJOmrt {
        String abbr;
        int color;
        String name;
        public POJOmrt(String abbr, int color, String name) {
            this.abbr = abbr;
            this.color = color;
            this.name = name;
        }
    }
}
