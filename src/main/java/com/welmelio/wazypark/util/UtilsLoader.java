/*
 * Supplies the app's lookup lists (countries, brands, colours, insurance options and more) from a
 * per-language JSON configuration kept as raw resources. The language preference picks the
 * resource, Gson parses the text into UtilsConfGeneral, and each public getter reads one list from
 * that object. getUtils parses again on every call, using mJson when it holds text and otherwise
 * reading the resource through loadJson. Getters return null when parsing gives no object, and
 * lookups by id also return null when no entry matches.
 */
package com.welmelio.wazypark.util;

import android.content.Context;

import com.google.gson.Gson;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.AlertType;
import com.welmelio.wazypark.model.Brand;
import com.welmelio.wazypark.model.Colour;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Door;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.Fuel;
import com.welmelio.wazypark.model.Gender;
import com.welmelio.wazypark.model.InsuranceCompany;
import com.welmelio.wazypark.model.InsuranceDate;
import com.welmelio.wazypark.model.InsurancePrice;
import com.welmelio.wazypark.model.InsuranceType;
import com.welmelio.wazypark.model.InsuranceTypeUse;
import com.welmelio.wazypark.model.KilometerActual;
import com.welmelio.wazypark.model.KilometerAnual;
import com.welmelio.wazypark.model.Language;
import com.welmelio.wazypark.model.Level;
import com.welmelio.wazypark.model.MisuseType;
import com.welmelio.wazypark.model.Model;
import com.welmelio.wazypark.model.PointCarnet;
import com.welmelio.wazypark.model.Price;
import com.welmelio.wazypark.model.Province;
import com.welmelio.wazypark.model.Sector;
import com.welmelio.wazypark.model.UtilsConfGeneral;
import com.welmelio.wazypark.model.VehicleType;
import com.welmelio.wazypark.model.YearCarnetType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class UtilsLoader {

  /**
   * Cached configuration text; only loadJSONFromRaw assigns it, and getUtils prefers it over
   * rereading the resource.
   */
  private String mJson;

  private Context mContext;

  //Constructor
  public UtilsLoader(Context mContext) {
    this.mContext = mContext;
  }

  // Load json from raw resources
  private String loadJSONFromRaw() {
    try {

      // Reads the language code stored under "lenguaje", defaulting to es_ES; any code not listed
      // below falls to the Spanish file.
      String language = (String) Common.getValPrefs(mContext, "lenguaje", "es_ES", 3);

      int res;
      switch (language) {
      case "en_EN": //ENGLISH
        res = R.raw.conf_en;
        break;
      case "es_ES": //SPANISH
        res = R.raw.conf_es;
        break;
      case "ca_ES": //CATALAN
        res = R.raw.conf_ca;
        break;
      case "it_IT": //ITALIAN
        res = R.raw.conf_it;
        break;
      default:
        res = R.raw.conf_es;
        break;
      }
      // A missing resource throws Resources.NotFoundException, which the generic catch below only
      // logs.
      InputStream is = mContext.getResources().openRawResource(res);

      // available() is taken as the full resource size, and a single read fills a buffer of that
      // length.
      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      // Decoded as UTF-8 and kept in mJson, so later getUtils calls parse this text instead of
      // reopening the resource.
      mJson = new String(buffer, "UTF-8");

    } catch (IOException ex) {
      // An IOException yields null; any other exception is only logged, and the method then
      // returns whatever mJson held before.
      ex.printStackTrace();
      return null;
    } catch (Exception e) {
      Common.logError(e.toString());
    }

    return mJson;
  }

  private String loadJson() {
    // Same preference lookup as above, first mapped to an index 0 to 3, with -1 for any unknown
    // code.
    String language = (String) Common.getValPrefs(mContext, "lenguaje", "es_ES", 3);
    int res;
    switch (language) {
    case "en_EN": //ENGLISH
      res = 0;
      break;
    case "es_ES": //SPANISH
      res = 1;
      break;
    case "ca_ES": //CATALAN
      res = 2;
      break;
    case "it_IT": //ITALIAN
      res = 3;
      break;
    default:
      res = -1;
      break;
    }

    int resource;
    // The index selects the raw file; an unknown code such as fr_FR gives -1, takes the default
    // branch and loads the Spanish file.
    switch (res) {
    case 0: //ENGLISH
      resource = R.raw.conf_en;
      break;
    case 1: //SPANISH
      resource = R.raw.conf_es;
      break;
    case 2: //CATALAN
      resource = R.raw.conf_ca;
      break;
    case 3: //ITALIAN
      resource = R.raw.conf_it;
      break;
    default:
      resource = R.raw.conf_es;
      break;
    }

    InputStream is = mContext.getResources().openRawResource(resource);

    Writer writer = new StringWriter();
    // Copies the resource in 1024-character chunks into a StringWriter until read returns -1, so
    // the size need not be known in advance.
    char[] buffer = new char[1024];
    try {
      Reader reader = new BufferedReader(
          new InputStreamReader(is, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, n);
      }
    } catch (IOException e) {
      // On a read error the text collected so far is still returned, possibly empty.
      e.printStackTrace();
    } finally {
      try {
        // Closed in finally so the stream is released whether or not reading succeeded.
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The collected text goes straight to Gson in getUtils.
    return writer.toString();
  }

  //Get Countries list
  public ArrayList<Country> getCountries() {
    ArrayList<Country> retVal = null;
    // Parses the whole configuration for this one list; a null from getUtils gives a null list.
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getCountries();
    }
    return retVal;
  }

  //Get Brands list
  public ArrayList<Brand> getMotorBrands() {
    ArrayList<Brand> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getBrands();
    }
    return retVal;
  }

  public ArrayList<Brand> getBikeBrands() {
    ArrayList<Brand> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      // Returns the same brands list as getMotorBrands.
      retVal = util.getBrands();
    }
    return retVal;
  }

  //Get Colours list
  public ArrayList<Colour> getColours() {
    ArrayList<Colour> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getColours();
    }
    return retVal;
  }

  //Get VehicleTypes list
  public ArrayList<VehicleType> getVehicleTypes() {
    ArrayList<VehicleType> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getVehicleTypes();
    }
    return retVal;
  }

  //Get Alert Type
  public ArrayList<AlertType> getAlertTypes() {
    ArrayList<AlertType> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getAlertTypes();
    }
    return retVal;
  }

  //Get Misuse Type
  public ArrayList<MisuseType> getMisuseTypes() {
    ArrayList<MisuseType> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getMisUses();
    }
    return retVal;
  }

  //Get Level Type
  public ArrayList<Level> getLevels() {
    ArrayList<Level> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getLevels();
    }
    return retVal;
  }

  //Get Languages list
  public ArrayList<Language> getLanguages() {
    ArrayList<Language> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getLanguages();
    }
    return retVal;
  }

  //Get Genders list
  public ArrayList<Gender> getGenders() {
    ArrayList<Gender> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getGender();
    }
    return retVal;
  }

  //Get carnet years list
  public ArrayList<YearCarnetType> getYearsCarnet() {
    ArrayList<YearCarnetType> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getYearsCarnet();
    }
    return retVal;
  }

  //Get Fuel Types list
  public ArrayList<Fuel> getFuelTypes() {
    ArrayList<Fuel> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getFuels();
    }
    return retVal;
  }

  //Get Insurance companies
  public ArrayList<InsuranceCompany> getInsCompany() {
    ArrayList<InsuranceCompany> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getInsComp();
    }
    return retVal;
  }

  //Get Insurance expiration date
  public ArrayList<InsuranceDate> getDateExp() {
    ArrayList<InsuranceDate> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getInsDate();
    }
    return retVal;
  }

  //Get Insurance price
  public ArrayList<InsurancePrice> getInsPrice() {
    ArrayList<InsurancePrice> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getInsPrice();
    }
    return retVal;
  }

  //Get Insurance types
  public ArrayList<InsuranceType> getInsType() {
    ArrayList<InsuranceType> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getInsType();
    }
    return retVal;
  }

  //Get Insurance use types
  public ArrayList<InsuranceTypeUse> getInsTypeUse() {
    ArrayList<InsuranceTypeUse> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getInsTypeUse();
    }
    return retVal;
  }

  //Get provinces
  public ArrayList<Province> getProvinces(int idCountry) {
    ArrayList<Province> retVal = null;
    // countries comes from its own parse, so the JSON is parsed twice per call.
    ArrayList<Country> countries = getCountries();
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      boolean cont = true;
      int i = 0;
      // Linear search that stops at the first country whose id equals idCountry; with no match
      // retVal stays null.
      while (cont && i < countries.size()) {
        // Plain int equality, so idCountry 5 matches only a country whose getIdCountry returns 5.
        if (countries.get(i).getIdCountry() == idCountry) {
          cont = false;
          retVal = countries.get(i).getProvinces();
        }
        i++;
      }
    }
    return retVal;
  }

  //Get formats
  public ArrayList<Format> getFormats(int idCountry) {
    ArrayList<Format> retVal = null;
    ArrayList<Country> countries = getCountries();
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      boolean cont = true;
      int i = 0;
      while (cont && i < countries.size()) {
        if (countries.get(i).getIdCountry() == idCountry) {
          cont = false;
          // The formats list is cast to ArrayList, so the parsed object must hold an ArrayList
          // instance.
          retVal = (ArrayList<Format>) countries.get(i).getFormats();
        }
        i++;
      }
    }
    return retVal;
  }

  //Get models
  public ArrayList<Model> getModels(int idBrand) {
    // Models are searched only among the brands from getMotorBrands; the first brand with a
    // matching id supplies the list.
    ArrayList<Brand> brands = getMotorBrands();
    ArrayList<Model> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      boolean cont = true;
      int i = 0;
      while (cont && i < brands.size()) {
        if (brands.get(i).getIdBrand() == idBrand) {
          cont = false;
          retVal = brands.get(i).getModel();
        }
        i++;
      }
    }
    return retVal;
  }

  //Get points
  public ArrayList<PointCarnet> getPointsCarnet() {
    ArrayList<PointCarnet> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getPoints();
    }
    return retVal;
  }

  //Get KM Actual
  public ArrayList<KilometerActual> getKmActual() {
    ArrayList<KilometerActual> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getKmActual();
    }
    return retVal;
  }

  //Get KM Anual
  public ArrayList<KilometerAnual> getKmAnual() {
    ArrayList<KilometerAnual> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getKmAnual();
    }
    return retVal;
  }

  //Get Doors
  public ArrayList<Door> getDoors(){
    ArrayList<Door> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
     retVal = util.getDoors();
    }
    return retVal;
  }

  //Get Sectors
  public ArrayList<Sector> getSectors(){
    ArrayList<Sector> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getSectors();
    }
    return retVal;
  }

  //Parse json utils
  private UtilsConfGeneral getUtils() {
    UtilsConfGeneral util = null;
    // A new Gson and a fresh UtilsConfGeneral are built on every call, so separate getter calls
    // never share parsed objects.
    Gson gson = new Gson();

    if (mJson != null) {
      util = gson.fromJson(mJson, UtilsConfGeneral.class);
    } else {
      // Without cached text the resource for the current language is reread, so a language change
      // in preferences takes effect on the next getter call.
      util = gson.fromJson(loadJson(), UtilsConfGeneral.class);
    }

    return util;
  }

  /**
   * Same pattern as the other getters: null when parsing yields no object.
   */
  public ArrayList<Price> getPrices() {
    ArrayList<Price> retVal = null;
    UtilsConfGeneral util = getUtils();
    if (util != null) {
      retVal = util.getPrices();
    }
    return retVal;
  }
}
