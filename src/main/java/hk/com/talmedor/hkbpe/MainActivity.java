package hk.com.talmedor.hkbpe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Local store; submitandprint inserts one order row and one row for each product ordered, and
	 * only after the order has a customer number and a receipt number.
	 */
	public DBHelper mydb;

	/**
	 * Products as JSON objects holding code, sku, name, boxvol (units per box) and boxval (price
	 * per box), in display order. The order matters: initformasync overwrites boxval by index from
	 * the server's price array, and calgrandtotal needs the B01–B04 set meals to come before C01
	 * so that the gift count is complete when C01 is reached.
	 */
	ArrayList<JSONObject> stkarray = new ArrayList<JSONObject>();
	/**
	 * Delivery days, each with a display name and morning and afternoon quotas (quotem, quoten)
	 * stored as strings; initformasync overwrites the quotas by index from the server's delivery
	 * array, so this list and that array must be in the same order.
	 */
	ArrayList<JSONObject> dearray = new ArrayList<JSONObject>();
	/**
	 * stklin holds the generated product rows, and each quantity spinner inside it is tagged with
	 * its product code so other methods can find it with findViewWithTag; allnolin holds the
	 * manual customer and receipt number fields.
	 */
	LinearLayout stklin, allnolin;
	EditText telhome, telmobile,promotname,remarks,custemail,cusaddtxt, custname, recedittext, custnoedittext;
	RadioButton radionoon, radiomorning, radio_selectadd, radio_manualadd;
	TextView grandtotal,ddatedisplay;
	RadioGroup rdgroup,ddgroup;
	Spinner buildingspin,gender,areaspin,districtspin,estatespin,floorspin,flatspin,areacode, deliareaspin;
	CheckBox terms1, terms2, terms3, termscomp;

	/**
	 * Raw district lookup result; entry i corresponds to position i of the district spinner, which
	 * the district listener relies on to read the entry's oV value for the estate query.
	 */
	JSONArray districtarray = new JSONArray();
	ArrayList<String> districtstringArray = new ArrayList<String>();
	/**
	 * Quantity choices "0" to "20"; because they start at "0" and step by one, a spinner position
	 * equals the quantity it shows, which calgrandtotal uses when it sets the gift count with
	 * setSelection.
	 */
	ArrayList<String> svaluearray = new ArrayList<String>();
	ArrayAdapter<String> dspinnerArrayAdapter;

	JSONArray estatearray = new JSONArray();
	ArrayList<String> estatestringArray = new ArrayList<String>();
	ArrayAdapter<String> espinnerArrayAdapter;

	JSONArray buildingarray = new JSONArray();
	ArrayList<String> buildingstringArray = new ArrayList<String>();
	ArrayAdapter<String> bspinnerArrayAdapter;

	ImageView signpreview;

	ScrollView mainscroll;

	/**
	 * Signature captured in the signing dialog; stays null until the customer signs and is cleared
	 * again whenever the form is reset.
	 */
	Bitmap signbitmap;

	/**
	 * Chosen delivery day name and slot, set only by a slot click in the date dialog; finalddtime
	 * is "am" or "pm" and both are submitted and printed.
	 */
	String finalddate ="";
	String finalddtime="";

	/**
	 * Customer and receipt numbers; submitandprint first fills them from the manual fields and
	 * then from the server reply, a non-empty pair is what allows saving and printing, and cusno
	 * also names the PDF copy.
	 */
	String cusno="", recno="";

	/**
	 * Address-lookup language: false means the default lists, true makes the lookup tasks send
	 * English-locale cookies; only chklang flips it.
	 */
	Boolean lang = false;

	/**
	 * Session id captured by getaddlang and sent as a cookie by the district, estate and building
	 * lookups while lang is true.
	 */
	String JSESSIONID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The helper is created before any listener can fire, since submitandprint uses it later.
		mydb = new DBHelper(this);
		stklin = findViewById(R.id.stklin);

		allnolin = findViewById(R.id.allnolin);
		custnoedittext = findViewById(R.id.custnoedittext);
		recedittext = findViewById(R.id.recedittext);
		custname = findViewById(R.id.custname);
		telhome = findViewById(R.id.telhome);
		telmobile =  findViewById(R.id.telmobile);
		custemail = findViewById(R.id.custemail);
		cusaddtxt = findViewById(R.id.cusaddtxt);
		promotname = findViewById(R.id.promotname);
		remarks=findViewById(R.id.remarks);

		ddatedisplay = findViewById(R.id.ddatedisplay);

		signpreview = findViewById(R.id.signpreview);

		mainscroll = findViewById(R.id.mainscroll);

		grandtotal = findViewById(R.id.grandtotal);

		gender = findViewById(R.id.gender);

		radiomorning = findViewById(R.id.radio_morning);
		radionoon = findViewById(R.id.radio_noon);

		radio_selectadd = findViewById(R.id.radio_selectadd);
		radio_manualadd = findViewById(R.id.radio_manualadd);

		rdgroup = findViewById(R.id.rdgroup);
		ddgroup = findViewById(R.id.ddgroup);
		// Activity-private preferences supply the product prices below, each with a built-in
		// fallback used when its key is absent; initformasync may then replace them with server
		// prices.
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);

		areaspin = findViewById(R.id.area);
		districtspin = findViewById(R.id.district);
		estatespin = findViewById(R.id.estate);
		buildingspin = findViewById(R.id.building);
		floorspin = findViewById(R.id.floor);
		flatspin =findViewById(R.id.flat);
		areacode = findViewById(R.id.areacode);
		deliareaspin = findViewById(R.id.deliareaspin);

		terms1 = findViewById(R.id.termsone);
		terms2 = findViewById(R.id.termstwo);
		terms3 = findViewById(R.id.termsthree);

		termscomp = findViewById(R.id.termscomp);

		// quantity choices for the product spinners
		svaluearray.add("0");
		svaluearray.add("1");
		svaluearray.add("2");
		svaluearray.add("3");
		svaluearray.add("4");
		svaluearray.add("5");
		svaluearray.add("6");
		svaluearray.add("7");
		svaluearray.add("8");
		svaluearray.add("9");
		svaluearray.add("10");
		svaluearray.add("11");
		svaluearray.add("12");
		svaluearray.add("13");
		svaluearray.add("14");
		svaluearray.add("15");
		svaluearray.add("16");
		svaluearray.add("17");
		svaluearray.add("18");
		svaluearray.add("19");
		svaluearray.add("20");

		// maps the chosen delivery area to its area code and selects it in the area code spinner
		deliareaspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				// The mapping goes by the displayed place name, so each string here must match the
				// delivery-area string arrays exactly; a name that has no branch leaves
				// areacodesel at its previous value.
				Object item = parent.getItemAtPosition(pos);

				if (item.toString().equals("大圍")) {
					areacodesel="630";
				}
				else if (item.toString().equals("瀝源")) {
					areacodesel="632";
				}
				else if (item.toString().equals("火炭")) {
					areacodesel="634";
				}
				else if (item.toString().equals("大埔")) {
					areacodesel="636";
				}
				else if (item.toString().equals("粉嶺")) {
					areacodesel="637";
				}
				else if (item.toString().equals("上路,上水")) {
					areacodesel="638";
				}
				else if (item.toString().equals("沙頭角")) {
					areacodesel="640";
				}
				else if (item.toString().equals("西貢,蠔涌")) {
					areacodesel="642";
				}
				else if (item.toString().equals("美孚")) {
					areacodesel="602";
				}
				else if (item.toString().equals("東涌")) {
					areacodesel="603";
				}
				else if (item.toString().equals("青衣")) {
					areacodesel="604";
				}
				else if (item.toString().equals("上葵涌")) {
					areacodesel="605";
				}
				else if (item.toString().equals("石梨")) {
					areacodesel="606";
				}
				else if (item.toString().equals("象山村")) {
					areacodesel="608";
				}
				else if (item.toString().equals("下葵涌")) {
					areacodesel="609";
				}
				else if (item.toString().equals("葵興")) {
					areacodesel="610";
				}
				else if (item.toString().equals("葵喜區")) {
					areacodesel="611";
				}
				else if (item.toString().equals("葵涌新區")) {
					areacodesel="612";
				}
				else if (item.toString().equals("荃北")) {
					areacodesel="613";
				}
				else if (item.toString().equals("荃灣,荃威")) {
					areacodesel="614";
				}
				else if (item.toString().equals("三聖村")) {
					areacodesel="616";
				}
				else if (item.toString().equals("屯門")) {
					areacodesel="618";
				}
				else if (item.toString().equals("下路,新墟")) {
					areacodesel="620";
				}
				else if (item.toString().equals("下路,大興")) {
					areacodesel="622";
				}
				else if (item.toString().equals("元朗")) {
					areacodesel="624";
				}
				else if (item.toString().equals("錦田")) {
					areacodesel="626";
				}
				else if (item.toString().equals("藍地,屏山")) {
					areacodesel="628";
				}

				else if (item.toString().equals("紅磡")) {
					areacodesel="522";
				}
				else if (item.toString().equals("土瓜灣")) {
					areacodesel="524";
				}
				else if (item.toString().equals("何文田,愛民")) {
					areacodesel="526";
				}
				else if (item.toString().equals("九龍城")) {
					areacodesel="528";
				}
				else if (item.toString().equals("新蒲崗")) {
					areacodesel="530";
				}
				else if (item.toString().equals("東頭村")) {
					areacodesel="532";
				}
				else if (item.toString().equals("橫頭磡,樂富")) {
					areacodesel="534";
				}
				else if (item.toString().equals("牛頭角")) {
					areacodesel="546";
				}
				else if (item.toString().equals("翠屏村")) {
					areacodesel="548";
				}
				else if (item.toString().equals("觀塘")) {
					areacodesel="550";
				}
				else if (item.toString().equals("觀塘工業區")) {
					areacodesel="551";
				}
				else if (item.toString().equals("油塘")) {
					areacodesel="552";
				}
				else if (item.toString().equals("鯉魚門")) {
					areacodesel="554";
				}
				else if (item.toString().equals("秀茂坪,順利村")) {
					areacodesel="556";
				}
				else if (item.toString().equals("藍田")) {
					areacodesel="558";
				}
				else if (item.toString().equals("將軍澳")) {
					// These two place names share code 560, which is why drawPage prints a
					// combined name for that code.
					areacodesel="560";
				}
				else if (item.toString().equals("調景嶺")) {
					areacodesel="560";
				}

				else if (item.toString().equals("青山道")) {
					areacodesel="502";
				}
				else if (item.toString().equals("李鄭屋")) {
					areacodesel="504";
				}
				else if (item.toString().equals("深水埗")) {
					areacodesel="506";
				}
				else if (item.toString().equals("石硤尾")) {
					areacodesel="508";
				}
				else if (item.toString().equals("九龍仔")) {
					areacodesel="510";
				}
				else if (item.toString().equals("白田,澤安")) {
					areacodesel="512";
				}
				else if (item.toString().equals("大角咀")) {
					areacodesel="514";
				}
				else if (item.toString().equals("花園街")) {
					areacodesel="516";
				}
				else if (item.toString().equals("旺角")) {
					areacodesel="518";
				}
				else if (item.toString().equals("油蔴地,佐敦")) {
					areacodesel="519";
				}
				else if (item.toString().equals("尖沙咀")) {
					areacodesel="520";
				}
				else if (item.toString().equals("尖東")) {
					areacodesel="521";
				}
				else if (item.toString().equals("黃大仙")) {
					areacodesel="536";
				}
				else if (item.toString().equals("慈雲山")) {
					areacodesel="538";
				}
				else if (item.toString().equals("彩虹,彩雲村")) {
					areacodesel="540";
				}
				else if (item.toString().equals("大磡村")) {
					areacodesel="542";
				}
				else if (item.toString().equals("啟業村,麗晶")) {
					areacodesel="544";
				}
				else if (item.toString().equals("德福")) {
					areacodesel="545";
				}
				else if (item.toString().equals("西環,西營盤")) {
					areacodesel="412";
				}
				else if (item.toString().equals("山頂")) {
					areacodesel="413";
				}
				else if (item.toString().equals("上環")) {
					areacodesel="414";
				}
				else if (item.toString().equals("半山")) {
					areacodesel="415";
				}
				else if (item.toString().equals("中環")) {
					areacodesel="416";
				}
				else if (item.toString().equals("港灣道")) {
					areacodesel="417";
				}
				else if (item.toString().equals("灣仔,鵝頸")) {
					areacodesel="418";
				}
				else if (item.toString().equals("銅鑼灣")) {
					areacodesel="420";
				}
				else if (item.toString().equals("跑馬地")) {
					areacodesel="422";
				}
				else if(item.toString().equals("赤柱")) {
					areacodesel="402";
				}
				else if(item.toString().equals("香港仔")) {
					areacodesel="406";
				}
				else if(item.toString().equals("田灣")) {
					areacodesel="408";
				}

				else if (item.toString().equals("電器道")) {
					areacodesel="423";
				}
				else if (item.toString().equals("北角")) {
					areacodesel="424";
				}
				else if (item.toString().equals("鰂魚涌")) {
					areacodesel="426";
				}
				else if (item.toString().equals("筲箕灣")) {
					areacodesel="428";
				}
				else if (item.toString().equals("石澳")) {
					areacodesel="430";
				}
				else if (item.toString().equals("柴灣")) {
					areacodesel="434";
				}

				// Looks up the code in the same resource that fills the areacode spinner, so that
				// spinner (disabled in select mode) mirrors the chosen code; for example a place
				// mapped to "632" moves the spinner to the position where "632" appears in
				// areacode_array.
				ArrayAdapter<CharSequence> adapter =  ArrayAdapter.createFromResource(MainActivity.this,
						R.array.areacode_array, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if (!areacodesel.equals(null)) {
					int spinnerPosition = adapter.getPosition(areacodesel);
					areacode.setSelection(spinnerPosition);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// The position, not the label, picks the region, so the two area arrays that chklang swaps
		// in must list the regions in the same order; for example position 1 queries districts
		// with "KLN" and loads the Kowloon delivery-area list.
		areaspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				String area = "";
				switch (pos) {
					case 0:
						area="HK";
						break;
					case 1:
						area="KLN";
						break;
					case 2:
						area="NT";
						break;
					default:
						area = "";
						break;
				}
				// The district query starts first; its result arrives later and rebuilds the
				// district spinner, which in turn fires the district listener and the estate
				// lookup.
				getdistrict task = new getdistrict();
				task.execute(new String[] { area });
				// This list can be replaced again by the district listener when the chosen
				// district is one of the special cases there.
				changedeliarea(area);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		districtspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				try
					{
						// The oV value at the same index as the spinner position becomes the
						// estate query; spaces become "+" because java.net.URI rejects a raw space
						// and the request would fail before it is sent.
						String url = districtarray.getJSONObject(pos).getString("oV");
						url = url.replace(" ","+");
						String chkstring = districtarray.getJSONObject(pos).getString("oT");

						// These district labels switch the delivery-area list to a different
						// region's list from the one the area spinner chose, so their place names
						// become selectable.
						if (chkstring.equals("將軍澳") || chkstring.equals("調景嶺")) {
							changedeliarea("KLN");
						}
						if (chkstring.equals("美孚")) {
							changedeliarea("NT");
						}

						// Any failure to read the entry, such as an index past the end of
						// districtarray, is caught and simply starts no estate lookup.
						getestate task = new getestate();
						task.execute(new String[] { url });
				}
					catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		estatespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				try
					{
						// The estate oV becomes the building query; both the space and the "|"
						// character are illegal in java.net.URI, so they are encoded as "+" and
						// "%7C".
						String url = estatearray.getJSONObject(pos).getString("oV");
						url = url.replace(" ","+");
						url = url.replace("|","%7C");
						getbuilding task = new getbuilding();
						task.execute(new String[] { url });
					}
					catch (Exception e)
				{
						e.printStackTrace();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		try {

			// In-memory product and delivery-day objects; everything in this block is replaced or
			// overwritten later only through the boxval and quota keys.
			JSONObject a01 = new JSONObject();JSONObject a02 = new JSONObject();JSONObject a03 = new JSONObject();
			JSONObject a04 = new JSONObject();JSONObject a05 = new JSONObject();JSONObject a06 = new JSONObject();
			JSONObject a07 = new JSONObject();JSONObject a08 = new JSONObject();

			JSONObject b01 = new JSONObject();JSONObject b02 = new JSONObject();
			JSONObject b03 = new JSONObject();JSONObject b04 = new JSONObject();

			JSONObject c01 = new JSONObject();

			JSONObject d1217 = new JSONObject();
			JSONObject d1219 = new JSONObject();
			JSONObject d1220 = new JSONObject();
			JSONObject d1222 = new JSONObject();
			JSONObject d1223 = new JSONObject();
			JSONObject d1227 = new JSONObject();
			JSONObject d1228 = new JSONObject();
			JSONObject d1229 = new JSONObject();
			JSONObject d1230 = new JSONObject();

			JSONObject d113 = new JSONObject();
			JSONObject d114 = new JSONObject();
			JSONObject d115 = new JSONObject();
			JSONObject d116 = new JSONObject();
			JSONObject d117 = new JSONObject();
			JSONObject d119 = new JSONObject();
			JSONObject d1110 = new JSONObject();
			JSONObject d1111 = new JSONObject();
			JSONObject d1112 = new JSONObject();
			JSONObject d1113 = new JSONObject();
			JSONObject d1114 = new JSONObject();
			JSONObject d1116 = new JSONObject();
			JSONObject d1117 = new JSONObject();
			JSONObject d1118 = new JSONObject();
			JSONObject d1119 = new JSONObject();
			JSONObject d1120 = new JSONObject();
			JSONObject d1121 = new JSONObject();

			JSONObject d11221 = new JSONObject();
			JSONObject d11222 = new JSONObject();
			JSONObject d11223 = new JSONObject();
			JSONObject d11224 = new JSONObject();
			JSONObject d11226 = new JSONObject();
			JSONObject d11227 = new JSONObject();
			JSONObject d11228 = new JSONObject();
			JSONObject d11229 = new JSONObject();

			JSONObject d112210 = new JSONObject();
			JSONObject d112211 = new JSONObject();
			JSONObject d112213 = new JSONObject();
			JSONObject d112214 = new JSONObject();
			JSONObject d112215 = new JSONObject();
			JSONObject d112216 = new JSONObject();
			JSONObject d112217 = new JSONObject();
			JSONObject d112218 = new JSONObject();

			// Each product gets a short code (used as the spinner tag), a SKU, a name, boxvol
			// printed on the note and boxval as the price per box taken from preferences.
			a01.put("code", "A01");
			a01.put("sku", "16050114500");
			a01.put("name", "獅球唕花生油900毫升3支裝");
			a01.put("boxvol", "5");
			a01.put("boxval", sharedPref.getString("A01boxval","410"));

			a02.put("code", "A02");
			a02.put("sku", "16100114500");
			a02.put("name", "獅球唕粟米油900毫升3支裝");
			a02.put("boxvol", "5");
			a02.put("boxval", sharedPref.getString("A02boxval","320"));

			a03.put("code", "A03");
			a03.put("sku", "16150114500");
			a03.put("name", "獅球唕芥花籽油900毫升3支裝");
			a03.put("boxvol", "5");
			a03.put("boxval", sharedPref.getString("A03boxval","275"));

			a04.put("code", "A04");
			a04.put("sku", "16060114500");
			a04.put("name", "獅球唕初搾濃香花生油900毫升3支裝");
			a04.put("boxvol", "5");
			a04.put("boxval", sharedPref.getString("A04boxval","445"));

			a05.put("code", "A05");
			a05.put("sku", "16170114500");
			a05.put("name", "獅球唕花生香味健康食油900毫升3支裝");
			a05.put("boxvol", "5");
			a05.put("boxval", sharedPref.getString("A05boxval","355"));

			a06.put("code", "A06");
			a06.put("sku", "163801A5500");
			a06.put("name", "獅球唕初搾橄欖芥花籽油900毫升3支裝");
			a06.put("boxvol", "4");
			a06.put("boxval", sharedPref.getString("A06boxval","292"));

			a07.put("code", "A07");
			a07.put("sku", "162301A5500");
			a07.put("name", "獅球唕初搾橄欖葵花籽油900毫升3支裝");
			a07.put("boxvol", "4");
			a07.put("boxval", sharedPref.getString("A07boxval","340"));

			a08.put("code", "A08");
			a08.put("sku", "163901I7500");
			a08.put("name", "獅球唕清淡橄欖油1公升");
			a08.put("boxvol", "12");
			a08.put("boxval", sharedPref.getString("A08boxval","744"));

			b01.put("code", "B01");
			b01.put("sku", "16050198500");
			b01.put("name", "5L花生油油米套餐");
			b01.put("boxvol", "4");
			// The preference key for this product differs in form from the others, so a saved
			// price must use this exact key to take effect.
			b01.put("boxval", sharedPref.getString("B01aboxval", "720"));


			b02.put("code", "B02");
			b02.put("sku", "16100198500");
			b02.put("name", "5L粟米油油米套餐");
			b02.put("boxvol", "4");
			b02.put("boxval", sharedPref.getString("B02boxval", "570"));


			b03.put("code", "B03");
			b03.put("sku", "16150198500");
			b03.put("name", "5L芥花籽油油米套餐");
			b03.put("boxvol", "4");
			b03.put("boxval", sharedPref.getString("B03boxval", "550"));


			b04.put("code", "B04");
			b04.put("sku", "16060198500");
			b04.put("name", "5L初搾濃香花生油油米套餐");
			b04.put("boxvol", "4");
			b04.put("boxval", sharedPref.getString("B04boxval", "760"));


			c01.put("code", "C01");
			c01.put("sku", "E096C100203");
			c01.put("name", "金像牌頂上茉莉香米5公斤");
			c01.put("boxvol", "4");
			// C01 falls back to price "0"; initformasync disables the spinner of any product
			// priced "0", so its quantity then changes only through the gift count set by
			// calgrandtotal and adds nothing to the total.
			c01.put("boxval", sharedPref.getString("C01boxval", "0"));

			// Each day name must keep the month-and-day text before its first 日 character, because
			// changeddate parses that prefix to work out the weekday and how far ahead the day is.
			d1217.put("name", "12月17日(星期六)");
			// Quotas start at these values until the server supplies real figures; a quota of 0 or
			// less hides that slot in the date dialog.
			d1217.put("quotem", "45");
			d1217.put("quoten", "75");

			d1219.put("name", "12月19日(星期一)");
			d1219.put("quotem", "45");
			d1219.put("quoten", "75");

			d1220.put("name", "12月20日(星期二)");
			d1220.put("quotem", "45");
			d1220.put("quoten", "75");

			d1222.put("name", "12月22日(星期四)");
			d1222.put("quotem", "45");
			d1222.put("quoten", "75");

			d1223.put("name", "12月23日(星期五)");
			d1223.put("quotem", "45");
			d1223.put("quoten", "75");

			d1227.put("name", "12月27日(星期二)");
			d1227.put("quotem", "45");
			d1227.put("quoten", "75");

			d1228.put("name", "12月28日(星期三)");
			d1228.put("quotem", "45");
			d1228.put("quoten", "75");

			d1229.put("name", "12月29日(星期四)");
			d1229.put("quotem", "45");
			d1229.put("quoten", "75");

			d1230.put("name", "12月30日(星期五)");
			d1230.put("quotem", "45");
			d1230.put("quoten", "75");

			d113.put("name", "1月3日(星期二)");
			d113.put("quotem", "45");
			d113.put("quoten", "75");

			d114.put("name", "1月4日(星期三)");
			d114.put("quotem", "45");
			d114.put("quoten", "75");

			d115.put("name", "1月5日(星期四)");
			d115.put("quotem", "45");
			d115.put("quoten", "75");

			d116.put("name", "1月6日(星期五)");
			d116.put("quotem", "45");
			d116.put("quoten", "75");

			d117.put("name", "1月7日(星期六)");
			d117.put("quotem", "45");
			d117.put("quoten", "75");

			d119.put("name", "1月9日(星期一)");
			d119.put("quotem", "45");
			d119.put("quoten", "75");

			d1110.put("name", "1月10日(星期二)");
			d1110.put("quotem", "45");
			d1110.put("quoten", "75");

			d1111.put("name", "1月11日(星期三)");
			d1111.put("quotem", "45");
			d1111.put("quoten", "75");

			d1112.put("name", "1月12日(星期四)");
			d1112.put("quotem", "45");
			d1112.put("quoten", "75");

			d1113.put("name", "1月13日(星期五)");
			d1113.put("quotem", "45");
			d1113.put("quoten", "75");

			d1114.put("name", "1月14日(星期六)");
			d1114.put("quotem", "45");
			d1114.put("quoten", "75");

			d1116.put("name", "1月16日(星期一)");
			d1116.put("quotem", "45");
			d1116.put("quoten", "75");

			d1117.put("name", "1月17日(星期二)");
			d1117.put("quotem", "45");
			d1117.put("quoten", "75");

			d1118.put("name", "1月18日(星期三)");
			d1118.put("quotem", "45");
			d1118.put("quoten", "75");

			d1119.put("name", "1月19日(星期四)");
			d1119.put("quotem", "45");
			d1119.put("quoten", "75");

			d1120.put("name", "1月20日(星期五)");
			d1120.put("quotem", "45");
			d1120.put("quoten", "75");

			d1121.put("name", "1月21日(星期六)");
			d1121.put("quotem", "45");
			d1121.put("quoten", "75");

			d11221.put("name", "2月1日(星期三)");
			d11221.put("quotem", "45");
			d11221.put("quoten", "75");

			d11222.put("name", "2月2日(星期四)");
			d11222.put("quotem", "45");
			d11222.put("quoten", "75");

			d11223.put("name", "2月3日(星期五)");
			d11223.put("quotem", "45");
			d11223.put("quoten", "75");

			d11224.put("name", "2月4日(星期六)");
			d11224.put("quotem", "45");
			d11224.put("quoten", "75");

			d11226.put("name", "2月6日(星期一)");
			d11226.put("quotem", "45");
			d11226.put("quoten", "75");

			d11227.put("name", "2月7日(星期二)");
			d11227.put("quotem", "45");
			d11227.put("quoten", "75");

			d11228.put("name", "2月8日(星期三)");
			d11228.put("quotem", "45");
			d11228.put("quoten", "75");

			d11229.put("name", "2月9日(星期四)");
			d11229.put("quotem", "45");
			d11229.put("quoten", "75");

			d112210.put("name", "2月10日(星期五)");
			d112210.put("quotem", "45");
			d112210.put("quoten", "75");

			d112211.put("name", "2月11日(星期六)");
			d112211.put("quotem", "45");
			d112211.put("quoten", "75");

			d112213.put("name", "2月13日(星期一)");
			d112213.put("quotem", "45");
			d112213.put("quoten", "75");


			d112214.put("name", "2月14日(星期二)");
			d112214.put("quotem", "45");
			d112214.put("quoten", "75");

			d112215.put("name", "2月15日(星期三)");
			d112215.put("quotem", "45");
			d112215.put("quoten", "75");

			d112216.put("name", "2月16日(星期四)");
			d112216.put("quotem", "45");
			d112216.put("quoten", "75");

			d112217.put("name", "2月17日(星期五)");
			d112217.put("quotem", "45");
			d112217.put("quoten", "75");

			d112218.put("name", "2月18日(星期六)");
			d112218.put("quotem", "45");
			d112218.put("quoten", "75");

			// Adding order fixes the row order on screen and on the printed note, and it is the
			// index order that the server's price array is matched against.
			stkarray.add(b01);
			stkarray.add(b02);
			stkarray.add(b03);
			stkarray.add(b04);
			stkarray.add(c01);
			stkarray.add(a01);
			stkarray.add(a02);
			stkarray.add(a03);
			stkarray.add(a04);
			stkarray.add(a05);
			stkarray.add(a06);
			stkarray.add(a07);
			stkarray.add(a08);

			// Days are added in calendar order, which is the order they appear in the date dialog
			// and the order the server's delivery array must follow.
			dearray.add(d1217);
			dearray.add(d1219);
			dearray.add(d1220);
			dearray.add(d1222);
			dearray.add(d1223);
			dearray.add(d1227);
			dearray.add(d1228);
			dearray.add(d1229);
			dearray.add(d1230);

			dearray.add(d113);
			dearray.add(d114);
			dearray.add(d115);
			dearray.add(d116);
			dearray.add(d117);
			dearray.add(d119);
			dearray.add(d1110);
			dearray.add(d1111);
			dearray.add(d1112);
			dearray.add(d1113);
			dearray.add(d1114);
			dearray.add(d1116);
			dearray.add(d1117);
			dearray.add(d1118);
			dearray.add(d1119);
			dearray.add(d1120);
			dearray.add(d1121);

			dearray.add(d11221);
			dearray.add(d11222);
			dearray.add(d11223);
			dearray.add(d11224);
			dearray.add(d11226);
			dearray.add(d11227);
			dearray.add(d11228);
			dearray.add(d11229);

			dearray.add(d112210);
			dearray.add(d112211);
			dearray.add(d112213);
			dearray.add(d112214);
			dearray.add(d112215);
			dearray.add(d112216);
			dearray.add(d112217);
			dearray.add(d112218);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every launch: it fetches server prices and quotas, and the product rows only
		// exist after its onPostExecute has built them.
		initformasync task = new initformasync();
		task.execute();

	}

	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();

		switch(view.getId()) {
			default:
				break;
		}
	}


	/**
	 * Click handler for the two address-mode radios. Select mode turns on the cascade and the
	 * delivery-area list and disables the areacode spinner, so areacodesel becomes the code
	 * source; manual mode does the reverse, enabling free-text address and the areacode spinner.
	 */
	public void changeaddress(View view) {
		boolean checked = ((RadioButton) view).isChecked();

		switch(view.getId()) {
			case R.id.radio_selectadd:
				if (checked) {
					deliareaspin.setEnabled(true);
					areacode.setEnabled(false);
					// Resets the delivery-area list and the area spinner to the first region so
					// the cascade starts again from the same place as after a form reset.
					changedeliarea("HK");
					areaspin.setSelection(0);

					buildingspin.setEnabled(true);
					estatespin.setEnabled(true);
					districtspin.setEnabled(true);
					areaspin.setEnabled(true);
					floorspin.setEnabled(true);
					flatspin.setEnabled(true);
					cusaddtxt.setEnabled(false);
				}
				break;
			case R.id.radio_manualadd:
				if (checked) {
					buildingspin.setEnabled(false);
					estatespin.setEnabled(false);
					districtspin.setEnabled(false);
					areaspin.setEnabled(false);
					floorspin.setEnabled(false);
					flatspin.setEnabled(false);
					cusaddtxt.setEnabled(true);

					// "false" matches no region, so changedeliarea falls through to the list of
					// all areas.
					changedeliarea("false");
					deliareaspin.setEnabled(false);

					areacode.setEnabled(true);

					// Restores the default remembered code, the same value initformasync and the
					// field initializer use.
					areacodesel = "412";

				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the delivery-day dialog from dearray, one row per listed day with a morning and an
	 * afternoon cell. A day is listed only if it is more than five days ahead and the area's
	 * weekday rule allows at least one of its slots; the first four listed rows are shown and the
	 * rest wait behind the "more" button. Clicking an allowed slot records the day and slot in
	 * finalddate and finalddtime and closes the dialog.
	 */
	public void changeddate(View view) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.custom);

			final LinearLayout ddatelin= dialog.findViewById(R.id.cusddatelin);

			// xcol alternates row colours and counts days that pass the date filter; limitday
			// counts rows actually listed, which decides which rows start hidden.
			int xcol = 1;
			int limitday = 0;
			for (final JSONObject joi: dearray) {
				try {
					String clr;
					if (xcol%2 == 0)
						clr = "#ffffff";
					else
						clr = "#efefef";

					String name = joi.getString("name");
					String quotem = joi.getString("quotem");
					String quoten = joi.getString("quoten");

					// Keeps the text before the first 日, so a name of the form "M月D日(weekday)"
					// becomes "M月D", matching the MM月dd pattern below.
					String trimdate = name.substring(0, name.indexOf("日"));

					Date date = null;
					int days = 0;

					// The pattern carries no year, so the parsed date needs one set explicitly
					// below before its weekday and distance from today mean anything.
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
					try {
						date=sdf.parse(trimdate);

						// December dates belong to the earlier year of the season
						if (date.getMonth()==11)
							date.setYear(116);
						else
							date.setYear(117);

						// getDateAgo returns today minus this date in whole days, so days ahead
						// come out negative; for example a date seven and a half days ahead gives
						// -7.
						days = getDateAgo(date);
					} catch (Exception e) {
					}

					// only dates more than five days ahead can be chosen
					if (days>=-5) {
						// A date at most five days ahead gives -5 or more and is skipped, as is
						// any past date; a name that fails to parse leaves days at 0, so it is
						// skipped too.
						continue;
					}

					// Both slots start disabled and only the weekday rule below can enable them.
					Boolean amdisabled = true, pmdisabled = true;

					// The code comes from the areacode spinner when it is enabled (manual address
					// mode) and from areacodesel otherwise. Date.getDay counts Sunday as 0, so for
					// code 632 a Monday enables the morning slot and a Thursday the afternoon
					// slot, while every other weekday leaves both disabled and the day is not
					// listed. These code ranges must stay in step with the region labels in
					// drawPage.
					if (areacode.isEnabled()) {
						if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 630 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 642) {
							if (date.getDay()==1)
								amdisabled=false;
							if (date.getDay()==4)
								pmdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 602 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 628) {
							if (date.getDay()==1)
								pmdisabled=false;
							if (date.getDay()==4)
								amdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 522 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 534) {
							if (date.getDay()==2)
								amdisabled=false;
							if (date.getDay()==5)
								pmdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 546 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 560) {
							if (date.getDay()==2)
								amdisabled=false;
							if (date.getDay()==5)
								pmdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 502 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 521) {
							if (date.getDay()==2)
								pmdisabled=false;
							if (date.getDay()==5)
								amdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 536 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 545) {
							if (date.getDay()==2)
								pmdisabled=false;
							if (date.getDay()==5)
								amdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 412 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 422) {
							if (date.getDay()==3)
								pmdisabled=false;
							if (date.getDay()==6)
								amdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 402 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 408) {
							if (date.getDay()==3)
								amdisabled=false;
							if (date.getDay()==6)
								pmdisabled=false;
						} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 423 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 434) {
							if (date.getDay()==3)
								amdisabled=false;
							if (date.getDay()==6)
								pmdisabled=false;
						}
					} else {
						// Same weekday table as above, read from areacodesel because the areacode
						// spinner is disabled in select mode.
						if (Integer.parseInt(areacodesel) >= 630 && Integer.parseInt(areacodesel) <= 642) {
							if (date.getDay()==1)
								amdisabled=false;
							if (date.getDay()==4)
								pmdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 602 && Integer.parseInt(areacodesel) <= 628) {
							if (date.getDay()==1)
								pmdisabled=false;
							if (date.getDay()==4)
								amdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 522 && Integer.parseInt(areacodesel) <= 534) {
							if (date.getDay()==2)
								amdisabled=false;
							if (date.getDay()==5)
								pmdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 546 && Integer.parseInt(areacodesel) <= 560) {
							if (date.getDay()==2)
								amdisabled=false;
							if (date.getDay()==5)
								pmdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 502 && Integer.parseInt(areacodesel) <= 521) {
							if (date.getDay()==2)
								pmdisabled=false;
							if (date.getDay()==5)
								amdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 536 && Integer.parseInt(areacodesel) <= 545) {
							if (date.getDay()==2)
								pmdisabled=false;
							if (date.getDay()==5)
								amdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 412 && Integer.parseInt(areacodesel) <= 422) {
							if (date.getDay()==3)
								pmdisabled=false;
							if (date.getDay()==6)
								amdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 402 && Integer.parseInt(areacodesel) <= 408) {
							if (date.getDay()==3)
								amdisabled=false;
							if (date.getDay()==6)
								pmdisabled=false;
						} else if (Integer.parseInt(areacodesel) >= 423 && Integer.parseInt(areacodesel) <= 434) {
							if (date.getDay()==3)
								amdisabled=false;
							if (date.getDay()==6)
								pmdisabled=false;
						}
					}

					LinearLayout datelin = new LinearLayout(this);
					datelin.setOrientation(LinearLayout.HORIZONTAL);

					datelin.setPadding(2,2,2, 2);
					datelin.setBackgroundColor(Color.parseColor(clr));

					LinearLayout.LayoutParams datelinparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					datelinparm.setMargins(2,2,2,2);
					datelin.setLayoutParams(datelinparm);

					// Every row carries the "hidlin" tag so the "more" button can find it; making
					// an already visible row visible again changes nothing.
					datelin.setTag("hidlin");

					// limitday counts rows listed before this one, so the fifth listed row sees 4
					// and starts hidden, as does every row after it.
					if (limitday>3)
						datelin.setVisibility(View.GONE);

					final TextView datetxt= new TextView(this);
					datetxt.setTextColor(Color.parseColor("#000000"));
					datetxt.setTextSize(20.0f);
					datetxt.setText(name);

					LinearLayout morninglin = new LinearLayout(this);
					LinearLayout.LayoutParams morninglinparm = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					morninglinparm.weight=1;
					morninglin.setGravity(Gravity.CENTER);
					morninglin.setLayoutParams(morninglinparm);
					TextView morningtxt = new TextView(this);
					morningtxt.setTextColor(Color.parseColor("#000000"));
					morningtxt.setTextSize(20.0f);
					morningtxt.setText("9:00am - 2:00pm");
					TextView morningqtxt = new TextView(this);
					morningqtxt.setTextColor(Color.parseColor("#000000"));
					morningqtxt.setTextSize(20.0f);
					morningqtxt.setText("("+quotem+")");
					// A slot is clickable only when its quota is positive and the weekday rule
					// allows it; otherwise its text is blanked and its click does nothing.
					if (Integer.parseInt(quotem)>0 && !amdisabled) {
						morningqtxt.setTextColor(Color.parseColor("#000000"));
						morningtxt.setTextColor(Color.parseColor("#000000"));

						morninglin.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The display text is what chkddatesub checks before printing, so
								// any slot click is what lets that check pass.
								ddatedisplay.setText(name + " 上午 9:00am - 2:00pm ");
								finalddate = name;
								finalddtime = "am";
								dialog.dismiss();
							}
						});
					} else {
						morningqtxt.setText("");
						morningtxt.setText("");
						morninglin.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
							}
						});
					}
					morninglin.addView(morningtxt);
					morninglin.addView(morningqtxt);

					LinearLayout noonlin = new LinearLayout(this);
					LinearLayout.LayoutParams noonlinparm = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					noonlinparm.weight=1;
					noonlin.setGravity(Gravity.CENTER);
					noonlin.setLayoutParams(noonlinparm);
					TextView noontxt = new TextView(this);
					noontxt.setTextColor(Color.parseColor("#000000"));
					noontxt.setTextSize(20.0f);
					noontxt.setText("4:00pm - 9:00pm");
					TextView noonqtxt = new TextView(this);
					noonqtxt.setTextColor(Color.parseColor("#000000"));
					noonqtxt.setTextSize(20.0f);
					noonqtxt.setText("("+quoten+")");
					if (Integer.parseInt(quoten)>0 && !pmdisabled) {
						noonqtxt.setTextColor(Color.parseColor("#000000"));
						noontxt.setTextColor(Color.parseColor("#000000"));
						noonlin.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ddatedisplay.setText(name + " 下午 4:00pm - 9:00pm ");
								finalddate = name;
								finalddtime = "pm";
								dialog.dismiss();
							}
						});
					} else {
						noonqtxt.setText("");
						noontxt.setText("");

						noonlin.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
							}
						});
					}
					noonlin.addView(noontxt);
					noonlin.addView(noonqtxt);

					datelin.addView(datetxt);
					datelin.addView(morninglin);
					datelin.addView(noonlin);

					// The row is listed when either slot is allowed by the weekday rule, even if
					// its quotas are zero and both cells are blank.
					if (!amdisabled || !pmdisabled) {
						ddatelin.addView(datelin);
						limitday++;
					}
					// Counts every day that passed the date filter, listed or not, so adjacent
					// listed rows can end up with the same background colour.
					xcol++;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		Button moretxt = new Button (this);
		moretxt.setTextColor(Color.parseColor("#000000"));
		moretxt.setText("more");
		moretxt.setTextSize(20.0f);
		moretxt.setGravity(Gravity.CENTER);

		moretxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button removes itself and reveals every tagged row, including those hidden
				// by the four-row limit.
				v.setVisibility(View.GONE);
				for (int i1 = 0; i1 < ddatelin.getChildCount(); ++i1) {
					View nextChild = ddatelin.getChildAt(i1);
					if (nextChild.getTag() != null) {
						if (nextChild.getTag().toString().equals("hidlin")) {
							nextChild.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		ddatelin.addView(moretxt);
		dialog.show();
		// After the dialog is shown its window attributes are copied and widened to the full
		// screen width, keeping the content height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	public void displayguide(View view) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customimg);
		ImageView mapimg = dialog.findViewById(R.id.custimgmap);
		// The touch handler is attached after the scale type is set, so the image's displayed
		// transform comes from its matrix instead of the fit-to-view rules.
		mapimg.setScaleType(ImageView.ScaleType.MATRIX);   //required
		mapimg.setOnTouchListener(new touch(1f, 0f, 1f));

		dialog.show();
	}




	/**
	 * Opens the signing dialog: reset clears the drawing, and confirm stores the DrawingView's
	 * bitmap in signbitmap, shows it as a preview and closes the dialog. submitandprint uploads
	 * this bitmap and drawPage prints it, so it must be set before printing to appear.
	 */
	public void signforcus(View view) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custsign);

		final DrawingView cussignview = dialog.findViewById(R.id.cussignview);

		Button signreset = dialog.findViewById(R.id.signreset);
		signreset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cussignview.clearsign();
			}
		});

		Button confirmsign = dialog.findViewById(R.id.confirmsign);
		confirmsign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signbitmap = cussignview.confirmsign();
				signpreview.setImageBitmap(signbitmap);
				// The scroll is posted so it runs after the preview has been laid out with the new
				// image, letting fullScroll reach the real bottom.
				mainscroll.post(new Runnable() {
					@Override
					public void run() {
						mainscroll.fullScroll(View.FOCUS_DOWN);
					}
				});
				dialog.dismiss();
			}
		});

		dialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	public void getrec() {
		Cursor rs = mydb.getrecord();

		if (rs.moveToFirst()) {
			while(rs.isAfterLast() == false) {
				rs.moveToNext();
			}
		}
	}

	public void onResume(){
		super.onResume();
	}



	/**
	 * Leaving asks for confirmation; the dialog cannot be cancelled, so one of its two buttons
	 * must be chosen.
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("確定離開?")
				.setCancelable(false)
				.setPositiveButton("離開", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("不是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Recomputes the on-screen total and the free gift count each time any quantity spinner
	 * changes. The total is the sum of quantity times boxval over all products; for example 2 of a
	 * product at 410 plus 1 at 720 gives 1540.
	 */
	public void calgrandtotal(){
		int totalval = 0, totalgift = 0;

		for (final JSONObject joi: stkarray) {
			String scode = "", svalue = "";
			try
				{

					scode = joi.getString("code");
					svalue = joi.getString("boxval");
			}
				catch (Exception e)
			{
					e.printStackTrace();
			}

			// Finds the quantity spinner by the product code tag set in initformasync; every
			// product code needs such a spinner or the lines below fail.
			Spinner vspinner = stklin.findViewWithTag(scode);
			// each set meal comes with four bags of rice as a gift
			if (scode.equals("B01") ||scode.equals("B02") || scode.equals("B03") || scode.equals("B04"))
				totalgift = totalgift + Integer.parseInt(vspinner.getSelectedItem().toString())*4;
			// Each set meal adds four to the gift count; for example 2 of B01 and 1 of B03 give
			// 12, so C01 is moved to position 12, which shows quantity 12. Above 20 the list has
			// no matching position, so 6 set meals (24) leave C01 as it was.
			if (scode.equals("C01")&&totalgift<=20) {
				vspinner.setSelection(totalgift);
			}
			// A product with an empty price adds nothing; C01 at price 0 adds nothing either.
			if (!svalue.equals(""))
				totalval = totalval + Integer.parseInt(vspinner.getSelectedItem().toString())*Integer.parseInt(svalue);
		}

		// Formats the total in the device's default currency with no decimal digits.
		NumberFormat formt = NumberFormat.getCurrencyInstance();
		formt.setMinimumFractionDigits(0);
		grandtotal.setText("總數: "+formt.format(totalval));

	}


	/**
	 * First link of the check chain run from the print menu. Each link either shows a prompt,
	 * scrolls to its field and focuses it, or calls the next link: gift box, sales terms, promoter
	 * name, customer name, home phone, delivery date, and finally the order total, which starts
	 * the upload.
	 */
	public void chkterms() {
		if (termscomp.isChecked()) {
			chktermone();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("請確定贈品已取");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			// The scroll is posted so it runs after the alert has been laid out on screen.
			mainscroll.post(new Runnable() {
				@Override
				public void run() {

					mainscroll.scrollTo(0,termscomp.getBottom());
				}
			});
			termscomp.requestFocus();
		}
	}

	public void chktermone() {
		if (terms1.isChecked()) {
			chkpromotor();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("請確定願意接受銷售條款");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			mainscroll.post(new Runnable() {
				@Override
				public void run() {

					mainscroll.scrollTo(0,terms1.getBottom());
				}
			});
			terms1.requestFocus();
		}
	}

	public void chkpromotor() {
		if (!promotname.getText().toString().equals("")) {
			chkcustname();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("請填寫推廣員名稱");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			mainscroll.post(new Runnable() {
				@Override
				public void run() {

					mainscroll.scrollTo(0,promotname.getBottom());
				}
			});
			promotname.requestFocus();
		}
	}

	public void chkcustname() {
		if (!custname.getText().toString().equals("")) {
			chktell1();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("請填寫顧客名稱");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			mainscroll.post(new Runnable() {
				@Override
				public void run() {

					mainscroll.scrollTo(0,custname.getBottom());
				}
			});
			custname.requestFocus();
		}
	}

	/**
	 * Only the home phone is required; the mobile number may stay empty.
	 */
	public void chktell1() {
		if (!telhome.getText().toString().equals("")) {
			chkddatesub();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("請填寫電話號碼");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			mainscroll.post(new Runnable() {
				@Override
				public void run() {

					mainscroll.scrollTo(0,telhome.getBottom());
				}
			});
			telhome.requestFocus();
		}
	}

	public void chkddatesub() {
		// The date counts as chosen whenever the display text differs from this placeholder, so
		// the string must match the one initformasync writes exactly.
		if (!ddatedisplay.getText().toString().equals("請選擇送貨日期")) {
			chkgrandtotal();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("請輸入送貨日期");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			mainscroll.post(new Runnable() {
				@Override
				public void run() {

					mainscroll.scrollTo(0,ddatedisplay.getBottom());
				}
			});
			ddatedisplay.requestFocus();
		}
	}

	/**
	 * Recomputes the order total independently of calgrandtotal and starts the upload only when it
	 * is at most 3000; for example 4 boxes at 720 give 2880 and pass, while adding one box at 410
	 * gives 3290 and is refused.
	 */
	public void chkgrandtotal(){
		int totalval = 0;

		for (final JSONObject joi: stkarray) {
			String scode = "", svalue = "";
			try
				{

					scode = joi.getString("code");
					svalue = joi.getString("boxval");

			}
				catch (Exception e)
			{
					e.printStackTrace();
			}

			Spinner vspinner = stklin.findViewWithTag(scode);

			if (!svalue.equals(""))
			{
				totalval = totalval + Integer.parseInt(vspinner.getSelectedItem().toString())*Integer.parseInt(svalue);
			}
		}

		if (totalval<=3000) {
			submitandprint task = new submitandprint();
			task.execute();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("訂單的金額不得超過港幣3,000元");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Confirms, then reruns initformasync, which refetches server data and clears every field of
	 * the form.
	 */
	public void chknew() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("請確定要開啟新訂單")
				.setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						initformasync task = new initformasync();
						task.execute();
					}
				})
				.setNegativeButton("不是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Resets the form and reloads prices and delivery quotas. onPreExecute assumes the server will
	 * answer and switches to select-address mode; doInBackground reads the first line of the
	 * server reply; onPostExecute applies the data, switches to manual address mode if anything
	 * failed, then rebuilds the product rows, clears the fields and starts the district lookup.
	 */
	class initformasync extends AsyncTask<byte[], Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Storage permission is requested here because printdoc writes a copy of each delivery
			// note to external storage.
			ActivityCompat.requestPermissions(MainActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

			// Hides the manual number fields and enables the address cascade, the state used when
			// the server answers.
			allnolin.setVisibility(View.GONE);

			radio_selectadd.setChecked(true);

			buildingspin.setEnabled(true);
			estatespin.setEnabled(true);
			districtspin.setEnabled(true);
			areaspin.setEnabled(true);
			floorspin.setEnabled(true);
			flatspin.setEnabled(true);
			areacode.setEnabled(false);
			deliareaspin.setEnabled(true);
			cusaddtxt.setEnabled(false);

		}

		@Override
		protected String doInBackground(byte[]... params) {
			String temp = null;
			HttpClient myClient = null;
			try{
				myClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				// Only the first line of the response is read and it must hold the whole JSON
				// reply.
				URI website = new URI("http://orders.example/initupdate2.php");
				request.setURI(website);
				HttpResponse response_data= myClient.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(response_data.getEntity().getContent()));

				temp = in.readLine();

			}
			catch (Exception e)
			{
				// On any failure temp stays null; new JSONObject(null) then throws in
				// onPostExecute, which sends the form into the fallback branch.
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			return temp;
		}


		@Override
		protected void onPostExecute(String temp) {
			try{
				// Expects a reply shaped as {"result":{"Price":[...],"delivery":[...]}}.
				JSONObject jsroot = new JSONObject(temp);
				JSONObject jsresult = jsroot.getJSONObject("result");
				JSONArray pricearray = jsresult.getJSONArray("Price");
				JSONArray deliveryarray = jsresult.getJSONArray("delivery");

				for(int i=0;i<pricearray.length();i++)
				{
					JSONObject jsobj= pricearray.getJSONObject(i);
					// Price entry i overwrites stkarray entry i, so the first price goes to B01;
					// an array longer than the product list throws after the earlier entries were
					// already updated, which also lands in the fallback branch.
					stkarray.get(i).put("boxval", jsobj.getString("Pprice"));
				}
				for(int i=0;i<deliveryarray.length();i++)
				{
					JSONObject jsobj= deliveryarray.getJSONObject(i);
					// Delivery entry i supplies the morning and afternoon quotas of dearray entry
					// i.
					dearray.get(i).put("quotem",jsobj.getString("am"));
					dearray.get(i).put("quoten",jsobj.getString("pm"));
				}
			}
			catch (Exception e)
		{
			// without server data the form falls back to manual address entry
			e.printStackTrace();
			// Shows the manual number fields and switches to free-text address entry with the
			// areacode spinner as the code source.
			allnolin.setVisibility(View.VISIBLE);
			radio_manualadd.setChecked(true);
			buildingspin.setEnabled(false);
			estatespin.setEnabled(false);
			districtspin.setEnabled(false);
			areaspin.setEnabled(false);
			floorspin.setEnabled(false);
			flatspin.setEnabled(false);
			cusaddtxt.setEnabled(true);

			areacode.setEnabled(true);
			deliareaspin.setEnabled(false);
			changedeliarea("false");

		}

				// Runs whether or not the server data arrived: the lookup arrays and label lists
				// are replaced and the three cascade spinners emptied before the new district
				// lookup refills them.
				districtarray = new JSONArray();
				districtstringArray =new ArrayList<String>();

				estatearray = new JSONArray();
				estatestringArray = new ArrayList<String>();

				buildingarray = new JSONArray();
				buildingstringArray = new ArrayList<String>();

				districtstringArray.clear();
				districtspin.setAdapter(null);

				estatestringArray.clear();
				estatespin.setAdapter(null);

				buildingstringArray.clear();
				buildingspin.setAdapter(null);

				// Cleared so the next order gets its numbers from the server reply or from the
				// manual fields, not from the previous order.
				cusno = "";
				recno = "";

				try {
					// The rows are rebuilt so the displayed prices and the spinners match the
					// current boxval values.
					stklin.removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}

				for (final JSONObject jo: stkarray) {
					String sname = "", scode = "", svalue = "";
					try
						{

							sname = jo.getString("name");
							scode = jo.getString("code");
							svalue = jo.getString("boxval");
					}
						catch (Exception e)
					{
							e.printStackTrace();
					}

					LinearLayout root = new LinearLayout(MainActivity.this);
					root.setOrientation(LinearLayout.HORIZONTAL);
					root.setPadding(5,2,2,0);

					LinearLayout.LayoutParams rootlinparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					rootlinparm.setMargins(1, 1, 1, 1);
					root.setLayoutParams(rootlinparm);

					TextView name = new TextView(MainActivity.this);
					name.setTextAppearance(MainActivity.this, R.style.alltext);

					LinearLayout.LayoutParams nametxtparm = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
					nametxtparm.weight=1;
					name.setGravity(Gravity.CENTER_VERTICAL);
					name.setText(sname);
					name.setLayoutParams(nametxtparm);

					// Set meals and the gift item get a grey name background.
					if (scode.equals("B01") ||scode.equals("B02") || scode.equals("B03") || scode.equals("B04") || scode.equals("C01"))
						name.setBackgroundColor(Color.parseColor("#CCCCCC"));

					TextView bvol = new TextView(MainActivity.this);
					bvol.setTextAppearance(MainActivity.this, R.style.alltext);

					LinearLayout.LayoutParams bvoltxtparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					bvoltxtparm.setMargins(50,0,0,0);
					bvol.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					bvol.setText("數量: ");
					bvol.setLayoutParams(bvoltxtparm);

					TextView value = new TextView(MainActivity.this);
					value.setTextAppearance(MainActivity.this, R.style.alltext);
					value.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams valuetxtparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					valuetxtparm.gravity = Gravity.CENTER_VERTICAL;
					valuetxtparm.setMargins(10,0,0,0);

					value.setGravity(Gravity.CENTER_VERTICAL);
					value.setText("$"+svalue);
					value.setLayoutParams(valuetxtparm);

					root.addView(name);
					root.addView(value);
					root.addView(bvol);

					LinearLayout stknolin = new LinearLayout(MainActivity.this);

					// Fixed 60-pixel row height for the quantity spinner.
					LinearLayout.LayoutParams stknolinparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 60);
					stknolin.setOrientation(LinearLayout.HORIZONTAL);
					stknolin.setLayoutParams(stknolinparm);

					Spinner vspinner = new Spinner(MainActivity.this);
					// The tag is the lookup key used by calgrandtotal, chkgrandtotal,
					// submitandprint and drawPage, so product codes must be unique.
					vspinner.setTag(scode);
					vspinner.setGravity(Gravity.CENTER_VERTICAL);

					// A product priced "0" gets a disabled spinner, so its quantity can only be
					// set by code such as the gift count in calgrandtotal.
					if (svalue.equals("0"))
						vspinner.setEnabled(false);

					// Any quantity change recomputes the on-screen total and the gift count.
					vspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(
								AdapterView<?> parent, View view, int pos, long id) {
							calgrandtotal();
						}
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					LinearLayout.LayoutParams vspparm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					vspinner.setLayoutParams(vspparm);

					// All spinners share the same "0" to "20" list, so position equals quantity
					// for every product.
					ArrayAdapter<String> vspinnerArrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, svaluearray);
					vspinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					vspinner.setAdapter(vspinnerArrayAdapter);

					stknolin.addView(vspinner);
					root.addView(stknolin);

					View hr = new View(MainActivity.this);
					LinearLayout.LayoutParams hrparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);
					hr.setLayoutParams(hrparam);
					hr.setBackgroundColor(Color.parseColor("#CCCCCC"));
					stklin.addView(root);
					stklin.addView(hr);

				}

				recedittext.setText("");
				custname.setText("");
				telhome.setText("");
				telmobile.setText("");
				custemail.setText("");
				cusaddtxt.setText("");

				rdgroup.clearCheck();

				areaspin.setSelection(0);

				floorspin.setSelection(0);
				flatspin.setSelection(0);

				areacode.setSelection(0);

				gender.setSelection(0);
				custnoedittext.setText("");
				remarks.setText("");

				custname.requestFocus();
				custname.clearFocus();

				// The placeholder that chkddatesub compares against to decide whether a delivery
				// date was chosen.
				ddatedisplay.setText("請選擇送貨日期");

				signbitmap = null;
				signpreview.setImageBitmap(null);

				terms1.setChecked(false);
				// The first terms box must be ticked by staff before printing; the other two start
				// ticked.
				terms2.setChecked(true);
				terms3.setChecked(true);

				termscomp.setChecked(false);

				// The code assumed until a delivery area is chosen.
				areacodesel = "412";



				mainscroll.post(new Runnable() {
					@Override
					public void run() {

						mainscroll.scrollTo(0,0);
					}
				});

				// Restarts the cascade with "HK", matching area position 0 selected above.
				getdistrict task = new getdistrict();
				task.execute(new String[] { "HK" });
			}
	}

	/**
	 * Posts one product line of an order. The form is kept in a field so the retry dialog can
	 * resend exactly the same data in a new task.
	 */
	class postrecsync extends AsyncTask<List<NameValuePair>, Void, String> {
		List<NameValuePair> nameValuePairs;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			String data = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://orders.example/precsubmit.php");
			// Stored before sending so the retry button has the data even when the request fails.
			nameValuePairs = params[0];
			try {

				httppost.setEntity(new UrlEncodedFormEntity(params[0],"UTF-8"));

				HttpResponse response = httpclient.execute(httppost);
				data = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// Null means the request failed at the network level; any response body, whatever it
			// says, counts as delivered.
			return data;
		}


		@Override
		protected void onPostExecute(String temp) {
			// Only a failed request offers a retry; each retry is a fresh task with its own retry
			// on failure.
			if (temp == null) {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("網絡連線失敗")
						.setMessage("網絡連線失敗, 訂單產品未能上傳, 請重試")
						.setPositiveButton("重試", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								postrecsync task = new postrecsync();
								task.execute(nameValuePairs);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		}

	}


	/**
	 * Uploads the whole order, saves it locally and prints it. onPreExecute reads every form field
	 * on the UI thread into both a POST form and a ContentValues row; doInBackground only sends
	 * the form; onPostExecute stores the order and its products once numbers are known and then
	 * calls printdoc, or offers a retry or manual number entry.
	 */
	class submitandprint extends AsyncTask<byte[], Void, String> {
		List<NameValuePair> nameValuePairs;
		ContentValues cv;
		private ProgressDialog dialog;

		String scustname="",sdeliveryaddress1="",sdeliveryaddress2="",sdeliveryaddress3="",sphoneno1="",sphoneno2="",semail="";
		String sdeliverydate  = "", sdeliverytime = "", sareacode ="";

		String terms1txt="0",terms2txt="0",terms3txt="0";
		String promotorname="";
		String remark="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog stays up until the reply has been handled.
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("正在上傳");
			dialog.show();

			// The name sent and stored is the typed name followed by the selected gender label.
			scustname = custname.getText().toString()+gender.getSelectedItem().toString();

			// Typed manual numbers are read first so they survive a failed upload and can still
			// satisfy the check in onPostExecute.
			cusno = custnoedittext.getText().toString();
			recno = recedittext.getText().toString();

			sphoneno1 = telhome.getText().toString();
			sphoneno2 = telmobile.getText().toString();
			semail = custemail.getText().toString();

			promotorname = promotname.getText().toString();
			remark = remarks.getText().toString();
			sdeliverydate = finalddate;
			sdeliverytime = finalddtime;

			if (terms1.isChecked()) { terms1txt = "1"; }
			if (terms2.isChecked()) { terms2txt = "1"; }
			if (terms3.isChecked()) { terms3txt = "1"; }

			// Same code source rule as the date dialog: the areacode spinner when enabled,
			// otherwise areacodesel.
			if (areacode.isEnabled()) {
				sareacode = areacode.getSelectedItem().toString();
			} else {
				sareacode = areacodesel;
			}

			if (cusaddtxt.isEnabled()) {
				sdeliveryaddress1 = cusaddtxt.getText().toString();
			} else {
				sdeliveryaddress1 = "";
				sdeliveryaddress2 = "";
				sdeliveryaddress3 = "";

				if (floorspin.getSelectedItem()!=null&&!floorspin.getSelectedItem().toString().equals("-")) {
					sdeliveryaddress3 = sdeliveryaddress3 + floorspin.getSelectedItem().toString();
				}
				if (flatspin.getSelectedItem()!=null&&!flatspin.getSelectedItem().toString().equals("-")) {
					sdeliveryaddress3 = sdeliveryaddress3 + "樓" + flatspin.getSelectedItem().toString() +"室";
				}
				if (estatespin.getSelectedItem()!=null) {
					sdeliveryaddress2 = sdeliveryaddress2 + estatespin.getSelectedItem().toString();
				}
				if (buildingspin.getSelectedItem()!=null) {
					sdeliveryaddress2 = sdeliveryaddress2 + ", " + buildingspin.getSelectedItem().toString();
				}
				if (areaspin.getSelectedItem()!=null) {
					sdeliveryaddress1 = sdeliveryaddress1 + areaspin.getSelectedItem().toString();
				}
				if (districtspin.getSelectedItem()!=null) {
					sdeliveryaddress1 = sdeliveryaddress1 + ", " + districtspin.getSelectedItem().toString();
				}
			}

			nameValuePairs = new ArrayList<NameValuePair>();
			cv = new ContentValues();

			nameValuePairs.add(new BasicNameValuePair("scustname", scustname));
			nameValuePairs.add(new BasicNameValuePair("scustno", cusno));
			nameValuePairs.add(new BasicNameValuePair("srecno", recno));
			nameValuePairs.add(new BasicNameValuePair("sphoneno1", sphoneno1));
			nameValuePairs.add(new BasicNameValuePair("sphoneno2", sphoneno2));
			nameValuePairs.add(new BasicNameValuePair("semail", semail));

			nameValuePairs.add(new BasicNameValuePair("promotorname", promotorname));
			nameValuePairs.add(new BasicNameValuePair("remarks", remark));

			nameValuePairs.add(new BasicNameValuePair("sdeliverydate", sdeliverydate));
			nameValuePairs.add(new BasicNameValuePair("sdeliverytime", sdeliverytime));
			nameValuePairs.add(new BasicNameValuePair("sareacode", sareacode));

			nameValuePairs.add(new BasicNameValuePair("terms1", terms1txt));
			nameValuePairs.add(new BasicNameValuePair("terms2", terms2txt));
			nameValuePairs.add(new BasicNameValuePair("terms3", terms3txt));

			nameValuePairs.add(new BasicNameValuePair("sdeliveryaddress1", sdeliveryaddress1));
			nameValuePairs.add(new BasicNameValuePair("sdeliveryaddress2", sdeliveryaddress2));
			nameValuePairs.add(new BasicNameValuePair("sdeliveryaddress3", sdeliveryaddress3));

			// The same fixed status value is sent to the server and stored locally.
			nameValuePairs.add(new BasicNameValuePair("status", "20"));

			cv.put("custname", scustname);
			cv.put("phoneno1", sphoneno1);
			cv.put("phoneno2", sphoneno2);
			cv.put("remarks", remark);
			cv.put("email", semail);
			cv.put("spromotorname", promotorname);
			cv.put("deliverydate", sdeliverydate);
			cv.put("deliverytime", sdeliverytime);
			cv.put("areacode", sareacode);
			cv.put("terms1", terms1txt);
			cv.put("terms2", terms2txt);
			cv.put("terms3", terms3txt);
			cv.put("deliveryaddress1", sdeliveryaddress1);
			cv.put("deliveryaddress2", sdeliveryaddress2);
			cv.put("deliveryaddress3", sdeliveryaddress3);
			cv.put("status", "20");

			String image_str = "";
			// The signature goes as a Base64 PNG; the "image" field is always sent, empty when
			// there is no signature, while the local row gets a signature only when one exists.
			if (signbitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				signbitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
				image_str = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
				cv.put("signature", image_str);
			}
			nameValuePairs.add(new BasicNameValuePair("image", image_str));

		}

		@Override
		protected String doInBackground(byte[]... params) {
			String data = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://orders.example/psubmit.php");
			try {
				// The form is URL-encoded as UTF-8 so the Chinese field values survive the POST.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				data = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// Null when the request failed at the network level.
			return data;
		}


		@Override
		protected void onPostExecute(String temp) {
			String cid="";
			try {
				// Expects {"result":{"cid":...,"cusno":...,"srecno":...}}; a null or malformed
				// reply throws here, leaving cid empty and cusno and recno as read from the manual
				// fields.
				JSONObject jso = new JSONObject(temp);
				jso = jso.getJSONObject("result");

				cid = jso.getString("cid");
				cusno = jso.getString("cusno");
				recno = jso.getString("srecno");

				dialog.setMessage("上傳成功");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Proceeds when both numbers are non-empty, whether they came from the server or were
			// typed. After a failed upload staff can choose manual entry, type both numbers and
			// print again: even if that upload fails too, the typed numbers pass here and the
			// order is saved locally and printed with an empty cid.
			if (!recno.equals("") && !cusno.equals("")) {
				cv.put("custno", cusno);
				cv.put("recno", recno);

				mydb.insertrecord(cv);

				// For each product with a quantity above zero, one product post is started and one
				// local product row is inserted; the posts run independently, each with its own
				// retry.
				for (final JSONObject joi : stkarray) {
					try {
						String sname = joi.getString("name");
						String scode = joi.getString("code");
						String svalue = joi.getString("boxval");
						String ssku = joi.getString("sku");

						Spinner vspinner = stklin.findViewWithTag(scode);
						if (Integer.parseInt(vspinner.getSelectedItem().toString()) > 0) {
							List<NameValuePair> productValuePairs = new ArrayList<NameValuePair>();
							ContentValues productcv = new ContentValues();

							productValuePairs.add(new BasicNameValuePair("id", cid));
							productValuePairs.add(new BasicNameValuePair("vol", vspinner.getSelectedItem().toString()));
							productValuePairs.add(new BasicNameValuePair("value", svalue));
							productValuePairs.add(new BasicNameValuePair("sku", ssku));
							productValuePairs.add(new BasicNameValuePair("name", sname));
							productValuePairs.add(new BasicNameValuePair("code", scode));

							productcv.put("recordid", cid);
							productcv.put("productno", vspinner.getSelectedItem().toString());
							productcv.put("productprice", svalue);
							productcv.put("productid", ssku);

							postrecsync task = new postrecsync();
							task.execute(productValuePairs);

							mydb.insertrecordproduct(productcv);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The progress dialog is closed before the print dialog opens.
				dialog.dismiss();
				printdoc();
			} else {
				// Retry reruns the whole upload; the manual choice reveals the number fields and
				// scrolls to them for typing.
				dialog.dismiss();

				new AlertDialog.Builder(MainActivity.this)
						.setTitle("網絡連線失敗")
						.setMessage("網絡連線失敗, 請重試或手動填上顧客和收據編號")
						.setPositiveButton("重試", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								submitandprint task = new submitandprint();
								task.execute();
							}
						})
						.setNegativeButton("手動填上", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								allnolin.setVisibility(View.VISIBLE);
								custnoedittext.requestFocus();
								mainscroll.post(new Runnable() {
									@Override
									public void run() {

										mainscroll.scrollTo(0, custnoedittext.getBottom());
									}
								});

							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();

			}

		}
	}

	/**
	 * Requests the coverage page with a fixed cookie, stores any session id the reply sets, and
	 * then always calls chklang to switch the address lists to the other language, even if the
	 * request failed.
	 */
	private class getaddlang extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... urls) {
			String data = null;

			String sessionCookie = "s=12342342352354234";

			try {

				final DefaultHttpClient httpclient = new DefaultHttpClient();

				HttpGet request = new HttpGet();
				URI website = new URI("https://apply.hkbn.net/broadband/coverage.sc?lang=en");
				request.setURI(website);

				if (sessionCookie != null) {
					request.setHeader("Cookie", sessionCookie);
				}

				final HttpResponse response_data = httpclient.execute(request);

				// keep the session id so later lookups get the English listing
				Header[] headers = response_data.getAllHeaders();
				for (int i = 0; i < headers.length; i++) {
					Header h = headers[i];

					if (h.getValue().startsWith("JSESSIONID")) {
						// Takes the text after "JSESSIONID=" (11 characters) up to the first ";",
						// so a value "JSESSIONID=ab12; Path=/" yields "ab12"; a value without ";"
						// throws and is caught, keeping the previous id.
						JSESSIONID = h.getValue().substring(h.getValue().indexOf("JSESSIONID=")+11, h.getValue().indexOf(";"));
					}
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(response_data.getEntity().getContent()));

				data = in.readLine();

			}
			catch (Exception e)
			{
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			return data;
		}


		protected void onPostExecute(String result) {
			chklang();
		}
	}

	/**
	 * First step of the address cascade. onPreExecute empties all three lower spinners so stale
	 * estates and buildings never sit under a new district; doInBackground queries districts for a
	 * region code; onPostExecute fills the district spinner from the "oT" labels.
	 */
	private class getdistrict extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			districtstringArray.clear();
			districtspin.setAdapter(null);

			estatestringArray.clear();
			estatespin.setAdapter(null);

			buildingstringArray.clear();
			buildingspin.setAdapter(null);
		}

		@Override
		protected String doInBackground(String... urls) {
			String data = null;
			try{

				final DefaultHttpClient httpclient = new DefaultHttpClient();

				// In English mode the request carries the stored session id and two locale cookies
				// for the lookup site; otherwise it goes out with no cookies.
				if (lang) {
					BasicClientCookie jse = new BasicClientCookie("JSESSIONID", JSESSIONID);
					jse.setPath("/broadband");
					jse.setDomain("apply.hkbn.net");
					BasicClientCookie spf = new BasicClientCookie("springframework.web.servlet.i18n.CookieLocaleResolver.LOCALE", "en");
					spf.setPath("/");
					spf.setDomain("apply.hkbn.net");
					BasicClientCookie lng = new BasicClientCookie("langCookie", "en");
					lng.setPath("/");
					lng.setDomain("apply.hkbn.net");

					httpclient.getCookieStore().addCookie(lng);
					httpclient.getCookieStore().addCookie(jse);
					httpclient.getCookieStore().addCookie(spf);
				}

				HttpGet request = new HttpGet();
				// The query is appended as given; callers must already have encoded characters
				// that java.net.URI rejects.
				URI website = new URI("https://apply.hkbn.net/broadband/coverage/district.sc?q="+urls[0]);
				request.setURI(website);
				HttpResponse response_data= httpclient.execute(request);

				BufferedReader in = new BufferedReader(new InputStreamReader(response_data.getEntity().getContent()));

				// The reply must be a single-line JSON array; the connection manager is shut down
				// since each task builds its own client.
				data = in.readLine();
				httpclient.getConnectionManager().shutdown();

			}
			catch (Exception e)
			{
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			return data;
		}


		protected void onPostExecute(String result) {
			try {
				// The reply is an array of {"oT": label, "oV": next query}; the array is kept so
				// the district listener can read oV at the selected position. A null reply throws
				// here and the spinner simply stays empty.
				districtarray = new JSONArray(result);
				districtstringArray.clear();
				int count = districtarray.length();
				for (int i = 0; i < count; i++) {
					try {
						JSONObject jsonObject = districtarray.getJSONObject(i);
						districtstringArray.add(jsonObject.getString("oT"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				dspinnerArrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, districtstringArray);
				dspinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				districtspin.setAdapter(dspinnerArrayAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Second step of the cascade: clears estates and buildings, queries estates with the selected
	 * district's oV value, and fills the estate spinner from the "oT" labels while keeping the
	 * array for the estate listener.
	 */
	private class getestate extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			estatestringArray.clear();
			estatespin.setAdapter(null);

			buildingstringArray.clear();
			buildingspin.setAdapter(null);
		}

		@Override
		protected String doInBackground(String... urls) {
			String data = null;
			try{

				final DefaultHttpClient httpclient = new DefaultHttpClient();

				if (lang) {
					BasicClientCookie jse = new BasicClientCookie("JSESSIONID", JSESSIONID);
					jse.setPath("/broadband");
					jse.setDomain("apply.hkbn.net");
					BasicClientCookie spf = new BasicClientCookie("springframework.web.servlet.i18n.CookieLocaleResolver.LOCALE", "en");
					spf.setPath("/");
					spf.setDomain("apply.hkbn.net");
					BasicClientCookie lng = new BasicClientCookie("langCookie", "en");
					lng.setPath("/");
					lng.setDomain("apply.hkbn.net");

					httpclient.getCookieStore().addCookie(lng);
					httpclient.getCookieStore().addCookie(jse);
					httpclient.getCookieStore().addCookie(spf);
				}

				HttpGet request = new HttpGet();
				URI website = new URI("https://apply.hkbn.net/broadband/coverage/estate.sc?q="+urls[0]);
				request.setURI(website);
				HttpResponse response_data= httpclient.execute(request);

				BufferedReader in = new BufferedReader(new InputStreamReader(response_data.getEntity().getContent()));

				data = in.readLine();
				httpclient.getConnectionManager().shutdown();

			}
			catch (Exception e)
			{
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			return data;
		}


		protected void onPostExecute(String result) {
			try {
				estatearray = new JSONArray(result);
				estatestringArray.clear();
				int count = estatearray.length();
				for (int i = 0; i < count; i++) {
					try {
						JSONObject jsonObject = estatearray.getJSONObject(i);
						estatestringArray.add(jsonObject.getString("oT"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				espinnerArrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, estatestringArray);
				espinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				estatespin.setAdapter(espinnerArrayAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Last step of the cascade: queries buildings with the selected estate's oV value and fills
	 * the building spinner; only the labels are used later, by submitandprint and drawPage.
	 */
	private class getbuilding extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			buildingstringArray.clear();
			buildingspin.setAdapter(null);
		}

		@Override
		protected String doInBackground(String... urls) {
			String data = null;
			try{

				final DefaultHttpClient httpclient = new DefaultHttpClient();

				if (lang) {
					BasicClientCookie jse = new BasicClientCookie("JSESSIONID", JSESSIONID);
					jse.setPath("/broadband");
					jse.setDomain("apply.hkbn.net");
					BasicClientCookie spf = new BasicClientCookie("springframework.web.servlet.i18n.CookieLocaleResolver.LOCALE", "en");
					spf.setPath("/");
					spf.setDomain("apply.hkbn.net");
					BasicClientCookie lng = new BasicClientCookie("langCookie", "en");
					lng.setPath("/");
					lng.setDomain("apply.hkbn.net");

					httpclient.getCookieStore().addCookie(lng);
					httpclient.getCookieStore().addCookie(jse);
					httpclient.getCookieStore().addCookie(spf);
				}

				HttpGet request = new HttpGet();
				URI website = new URI("https://apply.hkbn.net/broadband/coverage/building.sc?q="+urls[0]);
				request.setURI(website);
				HttpResponse response_data= httpclient.execute(request);

				BufferedReader in = new BufferedReader(new InputStreamReader(response_data.getEntity().getContent()));

				data = in.readLine();
				httpclient.getConnectionManager().shutdown();

			}
			catch (Exception e)
			{
				Log.e("log_tag", "Error in http connection " + e.toString());
			}

			return data;
		}


		protected void onPostExecute(String result) {
			try {
				buildingarray = new JSONArray(result);
				buildingstringArray.clear();
				int count = buildingarray.length();
				for (int i = 0; i < count; i++) {
					try {
						JSONObject jsonObject = buildingarray.getJSONObject(i);
						buildingstringArray.add(jsonObject.getString("oT"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				bspinnerArrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, buildingstringArray);
				bspinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				buildingspin.setAdapter(bspinnerArrayAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Area code chosen through the delivery-area spinner; it is the code source whenever the
	 * areacode spinner is disabled, and it is reset to this value by form resets and by manual
	 * mode.
	 */
	String areacodesel = "412";

	/**
	 * Swaps the area spinner to the other language's list and flips lang, which decides whether
	 * the lookups send English-locale cookies. The cascade arrays and spinners are emptied because
	 * their labels belong to the old language; both area lists must keep the same order since the
	 * area listener goes by position.
	 */
	public void chklang() {

		if (lang) {

			String[] areaArray = getResources().getStringArray(R.array.area_array);
			List<String> areas = new ArrayList<String>(Arrays.asList(areaArray));

			ArrayAdapter<String> areaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areas);
			areaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			areaspin.setAdapter(areaArrayAdapter);

			lang = false;
		} else {

			String[] areaArray = getResources().getStringArray(R.array.area_arrayeng);
			List<String> areas = new ArrayList<String>(Arrays.asList(areaArray));

			ArrayAdapter<String> areaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areas);
			areaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			areaspin.setAdapter(areaArrayAdapter);

			lang = true;
		}

		districtarray = new JSONArray();
		districtstringArray =new ArrayList<String>();

		estatearray = new JSONArray();
		estatestringArray = new ArrayList<String>();

		buildingarray = new JSONArray();
		buildingstringArray = new ArrayList<String>();

		districtstringArray.clear();
		districtspin.setAdapter(null);

		estatestringArray.clear();
		estatespin.setAdapter(null);

		buildingstringArray.clear();
		buildingspin.setAdapter(null);
	}

	/**
	 * Replaces the delivery-area list with the list for "HK", "KLN" or "NT", and any other string
	 * gives the list of all areas. Setting a new adapter resets the selection, so the
	 * delivery-area listener can map its first entry to a new code.
	 */
	public void changedeliarea(String area) {

		ArrayAdapter<String> areaArrayAdapter;

		String[] deliareaArray ;
		if (area.equals("HK"))
			deliareaArray = getResources().getStringArray(R.array.delihki_array);
		else if (area.equals("KLN"))
			deliareaArray = getResources().getStringArray(R.array.delikl_array);
		else if (area.equals("NT"))
			deliareaArray = getResources().getStringArray(R.array.delint_array);
		else
			deliareaArray = getResources().getStringArray(R.array.deliall_array);

		List<String> deliareas = new ArrayList<String>(Arrays.asList(deliareaArray));

		areaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deliareas);
		areaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		deliareaspin.setAdapter(areaArrayAdapter);

	}


	/**
	 * Returns how many whole days ago the date was; a future date gives a negative number.
	 */
	public int getDateAgo(Date date) {
		Date now = new Date(System.currentTimeMillis());

		return (int) getDateDiff(date, now, TimeUnit.DAYS);
	}

	private long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillies = date2.getTime() - date1.getTime();
		// TimeUnit.convert truncates toward zero, so a difference of minus seven and a half days
		// becomes -7.
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shows the sales terms in a full-width dialog; the same fifteen terms are drawn at the bottom
	 * of the printed note by drawPage, so a change to one should be repeated in the other.
	 */
	public void showtermsone(View view) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("銷售條款");
		alertDialog.setMessage("1. 送貨服務只限食油產品，送貨的食油必須是整箱。\n" +
				"2. 如須作送貨服務，每名顧客每日最多只可購買 HK$3,000 食油產品。\n" +
				"3. 訂單確實後，所有訂購產品恕不接受任何更改。\n" +
				"4. 本公司將按 閣下已選定之日期及時段送貨，如有更改，本公司會於2天前通知。送貨員會於送貨當日約1小時前聯絡收貨。\n" +
				"5. 每單只送一個送貨點，只送住宅及辦公室，不送公眾地方；例如：港鐵車站 ,巴士站...等等\n" +
				"6. 送貨地點為香港竟內，不包括離島及要許可證出入之地方。如：愉景灣，馬灣，離島及東涌等需要車輛禁區紙進入子地方。\n" +
				"7. 本公司將竭盡所能，如期送貨至指定地點，惟部份地址沒有升降機或貨車不能進入或其他原因，導致不能提供送貨服務，本公司會在7個工作天內，退回貨款。\n" +
				"8. 若送貨地址附近沒有合法卸貨地點( 如禁區 )，則無法提供送貨服務。\n" +
				"9. 有關送貨安排，可於辦公時間致電 5550 0100 陳小姐查詢。(星期一至六上午9時至下午12時30分，下午1時30分至6時)\n" +
				"10. 貨到驗明，如非產品品質有問題，不設退換，簽妥作實。\n" +
				"11. 顧客如收貨後發現貨品有問題，可以3天內於辦公時間致電 5550 0100 陳小姐查詢。(星期一至六上午9時至下午12時30分，下午1時30分至6時)\n" +
				"12. 退貨必須獲得本公司同意，並在送貨日期起計3個工作天內進行退貨手續。\n" +
				"13. 如有任何爭議，示範貿易有限公司保留最終是否接納此訂單之決定權。\n" +
				"14. 本公司將委託示範集團提供此送貨服務。\n" +
				"15. 收貨時請出示送貨單，並將紅單交給送貨員，憑單收貨。");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * PDF being built for the current print job; created in onLayout and closed and set to null
	 * after writing or cancelling.
	 */
	PrintedPdfDocument mPdfDocument;
	/**
	 * Hands a one-page document adapter to the system print service: onLayout prepares a fresh
	 * PrintedPdfDocument for the chosen attributes, and onWrite draws the page with drawPage,
	 * saves a copy on the device and writes the document to the print destination.
	 */
	public void printdoc() {


		// The permission result is only logged; the file copy below is attempted either way and
		// its failure is caught.
		int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck==PackageManager.PERMISSION_GRANTED)
			Log.i("dddd","Permission is granted");


		PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

		PrintDocumentAdapter pda = new PrintDocumentAdapter() {


			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {

				// Each layout pass closes any earlier document and starts a new one sized for the
				// new attributes.
				if (mPdfDocument != null)
					mPdfDocument.close();
				mPdfDocument = new PrintedPdfDocument(MainActivity.this, newAttributes);
				if (cancellationSignal.isCanceled() ) {
					callback.onLayoutCancelled();
					return;
				}
				// Declares a single document; false is passed as the changed flag to
				// onLayoutFinished.
				PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("file1")
						.setContentType( PrintDocumentInfo.CONTENT_TYPE_DOCUMENT )
						.build();
				callback.onLayoutFinished(pdi, false);
			}

			@Override
			public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
				// Only page 0 is drawn whatever page ranges are requested, and onWriteFinished
				// reports all pages.
				PdfDocument.Page page = mPdfDocument.startPage(0);
				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
					mPdfDocument.close();
					mPdfDocument = null;
					return;
				}

				drawPage(page);
				mPdfDocument.finishPage(page);

				// keep a copy of the delivery note on the device
					try {
						// The copy is named after the customer number; the canonical-path check
						// rejects a number that would resolve outside the directory, such as one
						// containing "../", and any failure is printed while printing carries on.
						File copyDir = new File("/mnt/sdcard/");
						File copyFile = new File(copyDir, cusno+".pdf");
						if (!copyFile.getCanonicalPath().startsWith(copyDir.getCanonicalPath() + File.separator)) {
							throw new IOException("Invalid customer number for file name: " + cusno);
						}
						try (FileOutputStream copy = new FileOutputStream( copyFile )) {
							mPdfDocument.writeTo( copy );
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				try {
					// The finally block closes and clears the document whether or not writing
					// succeeded, so the next print starts from a new layout.
					mPdfDocument.writeTo( new FileOutputStream(destination.getFileDescriptor() ) );
				} catch (IOException e) {
					callback.onWriteFailed( e.toString() );
					return;
				} finally {
					mPdfDocument.close();
					mPdfDocument = null;
				}
				callback.onWriteFinished( new PageRange[] {
						PageRange.ALL_PAGES
				});
			}


		};
		printManager.print("Document", pda, null);
	}


	/**
	 * Draws the whole delivery note at fixed page coordinates: header and customer details above
	 * the table, product rows and totals, the delivery, area and gift boxes, the terms with
	 * consent boxes, and the signature. Every value is read straight from the form views and the
	 * shared fields at print time.
	 */
	private void drawPage( PdfDocument.Page page) {
		Bitmap bitmap;

		int cellheight= 18;
		int xcol = 1;
		// baseline is the y of the table header row; header lines are placed at fixed offsets
		// above it and product rows below it.
		int baseline = 174;
		int basex = 0, lm=0,centralx = 215;



		final Paint paint = new Paint();

		paint.setColor(Color.parseColor("#CCCCCC"));
		// Grey band behind the unit price column, from the table top (baseline-12 = 162) down to
		// 504, the last total line when all 13 products are listed: (14+5)*18+174-12 = 504.
		Rect rex = new Rect(313,162,343,504);
		page.getCanvas().drawRect(rex,paint);
		paint.setColor(Color.BLACK);

		paint.setTextSize (14);
		page.getCanvas().drawText("示範貿易有限公司", centralx, baseline-157, paint);
		page.getCanvas().drawText("第51屆工展會送貨單", centralx+15, baseline-137, paint);

		SimpleDateFormat postFormater = new SimpleDateFormat("yyyy年MM月dd日");
		Date now = new Date(System.currentTimeMillis());
		String chineseDate = postFormater.format(now);

		paint.setTextSize (8);
		page.getCanvas().drawText("推廣員名稱: "+promotname.getText().toString(),430, baseline-137, paint);
		page.getCanvas().drawText("開單日期: "+ chineseDate,lm, baseline-137, paint);

		// Typed manual numbers are printed in preference to the numbers the server returned.
		if (custnoedittext.getText().toString().length()>0 && !custnoedittext.getText().toString().equals("")) {
			page.getCanvas().drawText("顧客編號: "+ custnoedittext.getText().toString() + " (公司適用)", lm, baseline-112, paint);
		} else {
			page.getCanvas().drawText("顧客編號: "+ cusno + " (公司適用)", lm, baseline-112, paint);
		}
		if (recedittext.getText().toString().length()>0 && !recedittext.getText().toString().equals("")) {
			page.getCanvas().drawText("收據編號: "+ recedittext.getText().toString() + " (開單員填寫, 請收錢後把收據釘上送貨單)", lm, baseline-97, paint);
		} else {
			page.getCanvas().drawText("收據編號: "+ recno + " (開單員填寫, 請收錢後把收據釘上送貨單)", lm, baseline-97, paint);
		}
		page.getCanvas().drawText("顧客姓名: "+ custname.getText().toString() + gender.getSelectedItem().toString(), lm, baseline-82, paint);
		// The printed address is built in a different order from the uploaded one: floor, flat,
		// estate, building, district, then area.
		if (cusaddtxt.isEnabled()) {
			page.getCanvas().drawText("送貨地址: " + cusaddtxt.getText().toString(), lm, baseline - 67, paint);
		} else {
			String sdeliveryaddress="";
			if (floorspin.getSelectedItem()!=null&&!floorspin.getSelectedItem().toString().equals("-")) {
				sdeliveryaddress = sdeliveryaddress + floorspin.getSelectedItem().toString();
			}
			if (flatspin.getSelectedItem()!=null&&!flatspin.getSelectedItem().toString().equals("-")) {
				sdeliveryaddress = sdeliveryaddress + flatspin.getSelectedItem().toString() + ", ";
			}
			if (estatespin.getSelectedItem()!=null) {
				sdeliveryaddress = sdeliveryaddress + estatespin.getSelectedItem().toString();
			}
			if (buildingspin.getSelectedItem()!=null) {
				sdeliveryaddress = sdeliveryaddress + ", " + buildingspin.getSelectedItem().toString();
			}
			if (districtspin.getSelectedItem()!=null) {
				sdeliveryaddress = sdeliveryaddress + ", " + districtspin.getSelectedItem().toString();
			}
			if (areaspin.getSelectedItem()!=null) {
				sdeliveryaddress = sdeliveryaddress + ", " + areaspin.getSelectedItem().toString();
			}
			page.getCanvas().drawText("送貨地址: "+ sdeliveryaddress, lm, baseline-67, paint);
		}
		page.getCanvas().drawText("聯絡電話: "+"(住宅) " + telhome.getText().toString()+"    (手提) "+telmobile.getText().toString(), lm, baseline-52, paint);
		page.getCanvas().drawText("電郵: "+ custemail.getText().toString(), lm, baseline-37, paint);
		page.getCanvas().drawText("備註: "+ remarks.getText().toString(), lm, baseline-22, paint);

		page.getCanvas().drawText("貨品編號",basex+56, baseline, paint);
		page.getCanvas().drawText("產品名稱",basex+114, baseline, paint);
		page.getCanvas().drawText("每箱件數",basex+277, baseline, paint);
		page.getCanvas().drawText("單價",basex+321, baseline, paint);
		page.getCanvas().drawText("每箱金額",basex+370, baseline, paint);
		page.getCanvas().drawText("購買箱數",basex+435, baseline, paint);
		page.getCanvas().drawText("購買金額",basex+478, baseline, paint);

		page.getCanvas().drawLine(lm, baseline-12, 560, baseline-12, paint);
		page.getCanvas().drawLine(lm,baseline+6,560,baseline+6,paint);
		page.getCanvas().drawLine(basex+431,baseline+348,560,baseline+348,paint);

		// Column lines run from the table top down to baseline+330 = 504, matching the grey band;
		// the lines at 431, 471 and 560 go to baseline+348 to frame the total row.
		page.getCanvas().drawLine(lm, baseline-12, lm, baseline+330, paint);
		page.getCanvas().drawLine(basex+40, baseline-12, basex+40, baseline+330, paint);
		page.getCanvas().drawLine(basex+110, baseline-12, basex+110, baseline+330, paint);
		page.getCanvas().drawLine(basex+272, baseline-12, basex+272, baseline+330, paint);
		page.getCanvas().drawLine(basex+313, baseline-12, basex+313, baseline+330, paint);
		page.getCanvas().drawLine(basex+343, baseline-12, basex+343, baseline+330, paint);
		page.getCanvas().drawLine(basex+431, baseline-12, basex+431, baseline+348, paint);
		page.getCanvas().drawLine(basex+386, baseline+6, basex+386, baseline+330, paint);
		page.getCanvas().drawLine(basex+471, baseline-12, basex+471, baseline+348, paint);
		page.getCanvas().drawLine(560, baseline-12, 560, baseline+348, paint);

		int totalval = 0;
		int totalvol = 0;

		for (final JSONObject joi: stkarray) {
			String sname = "", scode = "", svalue = "",ssku="",svol="";
			try
				{

					sname = joi.getString("name");
					scode = joi.getString("code");
					svalue = joi.getString("boxval");
					ssku = joi.getString("sku");
					svol = joi.getString("boxvol");
			}
				catch (Exception e)
			{
					e.printStackTrace();
			}


			// Row y is xcol*18 + baseline, so the first product sits at 192 and the thirteenth at
			// 408.
			page.getCanvas().drawText(scode,basex+10, xcol*cellheight+baseline,paint);
			page.getCanvas().drawText(ssku, basex+47, xcol*cellheight+baseline,paint);
			page.getCanvas().drawText(sname,basex+114, xcol*cellheight+baseline,paint);
			// The box count's x shifts with its digit count so one- and two-digit values sit in
			// roughly the same place in the column.
			if(svol.length()==1)
				page.getCanvas().drawText(svol,basex+291, xcol*cellheight+baseline,paint);
			else if(svol.length()==2)
				page.getCanvas().drawText(svol,basex+289, xcol*cellheight+baseline,paint);
			else
				page.getCanvas().drawText(svol,basex+277, xcol*cellheight+baseline,paint);

			page.getCanvas().drawText("$"+svalue,basex+356, xcol*cellheight+baseline,paint);

			// Each row reads its quantity from the spinner tagged with its code, so the printout
			// shows whatever is selected on screen at print time.
			Spinner vspinner = stklin.findViewWithTag(scode);
			page.getCanvas().drawText(vspinner.getSelectedItem().toString(), basex+450,xcol*cellheight+baseline,paint);

			// A line amount is drawn only for a non-zero quantity; for example 2 boxes at 410
			// print "$820".
			if (!svalue.equals("")&&!(vspinner.getSelectedItem().toString()).equals("0")) {
				page.getCanvas().drawText("$"+(Integer.parseInt(vspinner.getSelectedItem().toString())*Integer.parseInt(svalue)),basex+485, xcol*cellheight+baseline,paint);
			}

			totalvol = totalvol + Integer.parseInt(vspinner.getSelectedItem().toString());
			if (!svalue.equals(""))
				totalval = totalval + Integer.parseInt(vspinner.getSelectedItem().toString())*Integer.parseInt(svalue);

			page.getCanvas().drawLine(lm, xcol*cellheight+baseline+6,560, xcol*cellheight+baseline+6, paint);

			xcol++;
		}

		NumberFormat formt = NumberFormat.getCurrencyInstance();
		formt.setMinimumFractionDigits(0);


		// After 13 products xcol is 14, so the box total and amount go on the row at (14+6)*18+174
		// = 534.
		page.getCanvas().drawText(totalvol+"箱",basex+445,(xcol+6)*cellheight+baseline, paint);
		page.getCanvas().drawLine(lm, (xcol+2)*cellheight+baseline-12,560,(xcol+2)*cellheight+baseline-12,paint);
		page.getCanvas().drawLine(lm, (xcol+3)*cellheight+baseline-12,560,(xcol+3)*cellheight+baseline-12,paint);
		page.getCanvas().drawLine(lm, (xcol+4)*cellheight+baseline-12,560,(xcol+4)*cellheight+baseline-12,paint);
		page.getCanvas().drawLine(lm, (xcol+5)*cellheight+baseline-12,560,(xcol+5)*cellheight+baseline-12,paint);
		// A total of four or more digits starts 10 points further left so it stays within the
		// amount column.
		if (totalval>99&&totalval<999)
			page.getCanvas().drawText(formt.format(totalval),basex+485,(xcol+6)*cellheight+baseline, paint);
		else if (totalval>999)
			page.getCanvas().drawText(formt.format(totalval),basex+475,(xcol+6)*cellheight+baseline, paint);

		page.getCanvas().drawLine(lm, xcol*cellheight+baseline+6,560,xcol*cellheight+baseline+6,paint);

		// From here on, boxes for delivery date, slot, area code, region and the gift check use
		// fixed coordinates that do not move with the number of products.
		page.getCanvas().drawText("總數",basex+395,516, paint);

		page.getCanvas().drawLine(lm,540,313,540,paint);
		page.getCanvas().drawLine(lm,558,313,558,paint);
		page.getCanvas().drawLine(160,576,313,576,paint);
		page.getCanvas().drawLine(lm,594,313,594,paint);

		page.getCanvas().drawLine(176,561,191,561,paint);
		page.getCanvas().drawLine(176,579,191,579,paint);
		page.getCanvas().drawLine(176,573,191,573,paint);
		page.getCanvas().drawLine(176,591,191,591,paint);

		page.getCanvas().drawLine(330,558,370,558,paint);
		page.getCanvas().drawLine(330,579,370,579,paint);

		page.getCanvas().drawLine(386,540,560,540,paint);
		page.getCanvas().drawLine(386,594,560,594,paint);

		page.getCanvas().drawLine(386,599,560,599,paint);
		page.getCanvas().drawLine(386,617,560,617,paint);

		page.getCanvas().drawLine(400,602,420,602,paint);
		page.getCanvas().drawLine(400,614,420,614,paint);

		page.getCanvas().drawLine(lm,540,lm,594,paint);
		page.getCanvas().drawLine(160,540,160,594,paint);
		page.getCanvas().drawLine(207,540,207,594,paint);
		page.getCanvas().drawLine(313,540,313,594,paint);

		page.getCanvas().drawLine(176,561,176,573,paint);
		page.getCanvas().drawLine(176,579,176,591,paint);

		page.getCanvas().drawLine(191,561,191,573,paint);
		page.getCanvas().drawLine(191,579,191,591,paint);

		page.getCanvas().drawLine(330,558,330,579,paint);
		page.getCanvas().drawLine(370,558,370,579,paint);

		page.getCanvas().drawLine(386,540,386,594,paint);
		page.getCanvas().drawLine(560,540,560,594,paint);

		page.getCanvas().drawLine(386,599,386,617,paint);
		page.getCanvas().drawLine(560,599,560,617,paint);

		page.getCanvas().drawLine(400,602,400,614,paint);
		page.getCanvas().drawLine(420,602,420,614,paint);

		page.getCanvas().drawText("送貨日期",basex+47,552, paint);
		page.getCanvas().drawText("請選擇 ✓",167,552, paint);

		page.getCanvas().drawText("送貨時段",basex+247,552, paint);
		page.getCanvas().drawText("上午 (9:00am - 2:00pm)",217,570, paint);
		page.getCanvas().drawText("下午 (4:00pm - 9:00pm)",217,588, paint);


		// Region label ranges mirror the weekday ranges in changeddate, using the same code source
		// rule; a code outside every range prints no label.
		String areatext = "";
		if (areacode.isEnabled()) {
			if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 630 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 642) {
				areatext = "新界1";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 602 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 628) {
				areatext = "新界2";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 522 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 534) {
				areatext = "九龍1";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 546 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 560) {
				areatext = "九龍1";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 502 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 521) {
				areatext = "九龍2";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 536 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 545) {
				areatext = "九龍2";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 412 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 422) {
				areatext = "香港1";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 402 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 408) {
				areatext = "香港2";
			} else if (Integer.parseInt(areacode.getSelectedItem().toString()) >= 423 && Integer.parseInt(areacode.getSelectedItem().toString()) <= 434) {
				areatext = "香港2";
			}
		} else {
			if (Integer.parseInt(areacodesel) >= 630 && Integer.parseInt(areacodesel) <= 642) {
				areatext = "新界1";
			} else if (Integer.parseInt(areacodesel) >= 602 && Integer.parseInt(areacodesel) <= 628) {
				areatext = "新界2";
			} else if (Integer.parseInt(areacodesel) >= 522 && Integer.parseInt(areacodesel) <= 534) {
				areatext = "九龍1";
			} else if (Integer.parseInt(areacodesel) >= 546 && Integer.parseInt(areacodesel) <= 560) {
				areatext = "九龍1";
			} else if (Integer.parseInt(areacodesel) >= 502 && Integer.parseInt(areacodesel) <= 521) {
				areatext = "九龍2";
			} else if (Integer.parseInt(areacodesel) >= 536 && Integer.parseInt(areacodesel) <= 545) {
				areatext = "九龍2";
			} else if (Integer.parseInt(areacodesel) >= 412 && Integer.parseInt(areacodesel) <= 422) {
				areatext = "香港1";
			} else if (Integer.parseInt(areacodesel) >= 402 && Integer.parseInt(areacodesel) <= 408) {
				areatext = "香港2";
			} else if (Integer.parseInt(areacodesel) >= 423 && Integer.parseInt(areacodesel) <= 434) {
				areatext = "香港2";
			}
		}

		String areaprinttext = "";
		int areaint;

		// The same code selects the place name printed below the region label.
		if (areacode.isEnabled())
			areaint = Integer.parseInt(areacode.getSelectedItem().toString());
		else
			areaint = Integer.parseInt(areacodesel);

		switch (areaint) {
			case 630:
				areaprinttext = "大圍";
				break;
			case 632:
				areaprinttext = "瀝源";
				break;
			case 634:
				areaprinttext = "火炭";
				break;
			case 636:
				areaprinttext = "大埔";
				break;
			case 637:
				areaprinttext = "粉嶺";
				break;
			case 638:
				areaprinttext = "上路,上水";
				break;
			case 640:
				areaprinttext = "沙頭角";
				break;
			case 642:
				areaprinttext = "西貢,蠔涌";
				break;
			case 602:
				areaprinttext = "美孚";
				break;
			case 603:
				areaprinttext = "東涌";
				break;
			case 604:
				areaprinttext = "青衣";
				break;
			case 605:
				areaprinttext = "上葵涌";
				break;
			case 606:
				areaprinttext = "石梨";
				break;
			case 608:
				areaprinttext = "象山村";
				break;
			case 609:
				areaprinttext = "下葵涌";
				break;
			case 610:
				areaprinttext = "葵興";
				break;
			case 611:
				areaprinttext = "葵喜區";
				break;
			case 612:
				areaprinttext = "葵涌新區";
				break;
			case 613:
				areaprinttext = "荃北";
				break;
			case 614:
				areaprinttext = "荃灣,荃威";
				break;
			case 616:
				areaprinttext = "三聖村";
				break;
			case 618:
				areaprinttext = "屯門";
				break;
			case 620:
				areaprinttext = "下路,新墟";
				break;
			case 622:
				areaprinttext = "下路,大興";
				break;
			case 624:
				areaprinttext = "元朗";
				break;
			case 626:
				areaprinttext = "錦田";
				break;
			case 628:
				areaprinttext = "藍地,屏山";
				break;



			case 522:
				areaprinttext = "紅磡";
				break;
			case 524:
				areaprinttext = "土瓜灣";
				break;
			case 526:
				areaprinttext = "何文田,愛民";
				break;
			case 528:
				areaprinttext = "九龍城";
				break;
			case 530:
				areaprinttext = "新蒲崗";
				break;
			case 532:
				areaprinttext = "東頭村";
				break;
			case 534:
				areaprinttext = "橫頭磡,樂富";
				break;
			case 546:
				areaprinttext = "牛頭角";
				break;
			case 548:
				areaprinttext = "翠屏村";
				break;
			case 550:
				areaprinttext = "觀塘";
				break;
			case 551:
				areaprinttext = "觀塘工業區";
				break;
			case 552:
				areaprinttext = "油塘";
				break;
			case 554:
				areaprinttext = "鯉魚門";
				break;
			case 556:
				areaprinttext = "秀茂坪,順利村";
				break;
			case 558:
				areaprinttext = "藍田";
				break;
			// Two place names map to code 560 in the delivery-area listener, so the printout shows
			// both.
			case 560:
				areaprinttext = "將軍澳,調景嶺";
				break;



			case 502:
				areaprinttext = "青山道";
				break;
			case 504:
				areaprinttext = "李鄭屋";
				break;
			case 506:
				areaprinttext = "深水埗";
				break;
			case 508:
				areaprinttext = "石硤尾";
				break;
			case 510:
				areaprinttext = "九龍仔";
				break;
			case 512:
				areaprinttext = "白田,澤安";
				break;
			case 514:
				areaprinttext = "大角咀";
				break;
			case 516:
				areaprinttext = "花園街";
				break;
			case 518:
				areaprinttext = "旺角";
				break;
			case 519:
				areaprinttext = "油蔴地,佐敦";
				break;
			case 520:
				areaprinttext = "尖沙咀";
				break;
			case 521:
				areaprinttext = "尖東";
				break;
			case 536:
				areaprinttext = "黃大仙";
				break;
			case 538:
				areaprinttext = "慈雲山";
				break;
			case 540:
				areaprinttext = "彩虹,彩雲村";
				break;
			case 542:
				areaprinttext = "大磡村";
				break;
			case 544:
				areaprinttext = "啟業村,麗晶";
				break;
			case 545:
				areaprinttext = "德福";
				break;




			case 412:
				areaprinttext = "西環,西營盤";
				break;
			case 413:
				areaprinttext = "山頂";
				break;
			case 414:
				areaprinttext = "上環";
				break;
			case 415:
				areaprinttext = "半山";
				break;
			case 416:
				areaprinttext = "中環";
				break;
			case 417:
				areaprinttext = "港灣道";
				break;
			case 418:
				areaprinttext = "灣仔,鵝頸";
				break;
			case 420:
				areaprinttext = "銅鑼灣";
				break;
			case 422:
				areaprinttext = "跑馬地";
				break;
			case 402:
				areaprinttext = "赤柱";
				break;
			case 406:
				areaprinttext = "香港仔";
				break;
			case 408:
				areaprinttext = "田灣";
				break;


			case 423:
				areaprinttext = "電器道";
				break;
			case 424:
				areaprinttext = "北角";
				break;
			case 426:
				areaprinttext = "鰂魚涌";
				break;
			case 428:
				areaprinttext = "筲箕灣";
				break;
			case 430:
				areaprinttext = "石澳";
				break;
			case 434:
				areaprinttext = "柴灣";
				break;
		}
		// Region label and place name go into the area box on the right.
		page.getCanvas().drawText( areatext, 445,562,paint);
		page.getCanvas().drawText( areaprinttext, 445,580,paint);

		page.getCanvas().drawText( "區號", basex+344,552,paint);
		page.getCanvas().drawText( "贈品已取(米除外)", 430,611,paint);


		// The code itself goes into the area code box, from the same source as above.
		if (areacode.isEnabled()) {
			page.getCanvas().drawText(areacode.getSelectedItem().toString(), basex+343, 572, paint);
		} else {
			page.getCanvas().drawText(areacodesel, basex+343, 572, paint);
		}

		page.getCanvas().drawText(finalddate,basex+47,579,paint);
		// Ticks the morning or afternoon row to match finalddtime; no tick is drawn when no slot
		// was chosen.
		if (finalddtime.equals("am"))
			page.getCanvas().drawText("✓",180,570,paint);
		else if (finalddtime.equals("pm"))
			page.getCanvas().drawText("✓",180,588,paint);

		// Smaller text for the terms block printed below the table.
		paint.setTextSize (7);

		page.getCanvas().drawText("銷售條款:",basex+ lm,baseline+436, paint);
		page.getCanvas().drawText("1. 送貨服務只限食油產品，送貨的食油必須是整箱。", basex+ lm,baseline+445, paint);
		page.getCanvas().drawText("2. 如須作送貨服務，每名顧客每日最多只可購買 HK$3,000 食油產品。", basex+ lm,baseline+454, paint);
		page.getCanvas().drawText("3. 訂單確實後，所有訂購產品恕不接受任何更改。", basex+ lm,baseline+463, paint);
		page.getCanvas().drawText("4. 本公司將按 閣下已選定之日期及時段送貨，如有更改，本公司會於2天前通知。送貨員會於送貨當日約1小時前聯絡收貨。", basex+ lm,baseline+472, paint);
		page.getCanvas().drawText("5. 每單只送一個送貨點，只送住宅及辦公室，不送公眾地方；例如：港鐵車站 ,巴士站...等等", basex+ lm,baseline+481, paint);
		page.getCanvas().drawText("6. 送貨地點為香港竟內，不包括離島及要許可證出入之地方。如：愉景灣，馬灣，離島及東涌等需要車輛禁區紙進入子地方。", basex+ lm,baseline+490, paint);
		page.getCanvas().drawText("7. 本公司將竭盡所能，如期送貨至指定地點，惟部份地址沒有升降機或貨車不能進入或其他原因，導致不能提供送貨服務，本公司會在7個工作天內，退回貨款。", basex+ lm,baseline+499, paint);
		page.getCanvas().drawText("8. 若送貨地址附近沒有合法卸貨地點( 如禁區 )，則無法提供送貨服務。", basex+ lm,baseline+508, paint);
		page.getCanvas().drawText("9. 有關送貨安排，可於辦公時間致電 5550 0100 陳小姐查詢。(星期一至六上午9時至下午12時30分，下午1時30分至6時)", basex+ lm,baseline+517, paint);
		page.getCanvas().drawText("10. 貨到驗明，如非產品品質有問題，不設退換，簽妥作實。", basex+ lm,baseline+526, paint);
		page.getCanvas().drawText("11. 顧客如收貨後發現貨品有問題，可以3天內於辦公時間致電 5550 0100 陳小姐查詢。(星期一至六上午9時至下午12時30分，下午1時30分至6時)", basex+ lm,baseline+535, paint);
		page.getCanvas().drawText("12. 退貨必須獲得本公司同意，並在送貨日期起計3個工作天內進行退貨手續。", basex+ lm,baseline+544, paint);
		page.getCanvas().drawText("13. 如有任何爭議，示範貿易有限公司保留最終是否接納此訂單之決定權。", basex+ lm,baseline+553, paint);
		page.getCanvas().drawText("14. 本公司將委託示範集團提供此送貨服務。", basex+ lm,baseline+562, paint);
		page.getCanvas().drawText("15. 收貨時請出示送貨單，並將紅單交給送貨員，憑單收貨。", basex+ lm,baseline+571, paint);


		page.getCanvas().drawText("本人願意接受以上銷售條款所約束，請於左方格上加上✓號。",basex+10,baseline+580, paint);
		page.getCanvas().drawText("本公司期望能為閣下提供最佳產品及服務。日後將會繼續如閣下聯絡，並提供最新產品資料，推廣活動及優惠詳情。",basex+lm,baseline+589, paint);
		page.getCanvas().drawText("如閣下願意成為\"獅球唕健康天地\"會員(www.member.example)及收取有關會員獎賞活動，最新產品及服務",basex+10,baseline+598, paint);
		page.getCanvas().drawText("請於左方格上加上✓號。",basex+10,baseline+607, paint);
		page.getCanvas().drawText("如閣下願意收到本公司其他推廣優惠詳情，請於左方格上加上✓號。",basex+10,baseline+616, paint);

		// Three small boxes left of the consent lines at baseline+573 to +580, +591 to +598 and
		// +609 to +616; the ticks below use each box's bottom y.
		page.getCanvas().drawLine(basex+1,baseline+573,basex+8,baseline+573, paint);
		page.getCanvas().drawLine(basex+1,baseline+580,basex+8,baseline+580, paint);
		page.getCanvas().drawLine(basex+1,baseline+573,basex+1,baseline+580, paint);
		page.getCanvas().drawLine(basex+8,baseline+573,basex+8,baseline+580, paint);
		page.getCanvas().drawLine(basex+1,baseline+591,basex+8,baseline+591, paint);
		page.getCanvas().drawLine(basex+1,baseline+598,basex+8,baseline+598, paint);
		page.getCanvas().drawLine(basex+1,baseline+591,basex+1,baseline+598, paint);
		page.getCanvas().drawLine(basex+8,baseline+591,basex+8,baseline+598, paint);
		page.getCanvas().drawLine(basex+1,baseline+609,basex+8,baseline+609, paint);
		page.getCanvas().drawLine(basex+1,baseline+616,basex+8,baseline+616, paint);
		page.getCanvas().drawLine(basex+1,baseline+609,basex+1,baseline+616, paint);
		page.getCanvas().drawLine(basex+8,baseline+609,basex+8,baseline+616, paint);



		// Each consent box is ticked to match its checkbox on the form.
		if (terms1.isChecked()) {
			page.getCanvas().drawText("✓",basex+2,baseline+580, paint);
		}
		if (terms2.isChecked()) {
			page.getCanvas().drawText("✓",basex+2,baseline+598, paint);
		}
		if (terms3.isChecked()) {
			page.getCanvas().drawText("✓",basex+2,baseline+616, paint);
		}

		// The gift-taken box is always ticked, since chkterms only lets printing proceed once the
		// gift checkbox is checked.
		page.getCanvas().drawText("✓",409,611,paint);

		// The signature is scaled to 180 by 90 and drawn near the bottom right of the page.
		if (signbitmap != null) {
			bitmap = Bitmap.createScaledBitmap(signbitmap, 180, 90, false);
			page.getCanvas().drawBitmap(bitmap,400,750,paint);
		}
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	/**
	 * New order asks for confirmation and resets the form, print starts the check chain ending in
	 * upload and print, the manual form item shows or hides the number fields, and the language
	 * item switches the address lookup language.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.newmenu:
				chknew();
				break;
			case R.id.printmenu:
				chkterms();
				break;
			case R.id.manualform:
				if (allnolin.getVisibility() == View.VISIBLE) {
					allnolin.setVisibility(View.GONE);
				} else {
					allnolin.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.addresslang:
				getaddlang addlang = new getaddlang();
				addlang.execute();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}


}
