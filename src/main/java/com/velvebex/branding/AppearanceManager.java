/*
 * Loads a branding package and serves its overrides for strings, colors and images, falling back
 * to the app's own resources when no override exists. A zip from a content Uri is unpacked into a
 * design folder under the app's files directory. design.xml in that folder is then parsed into the
 * properties bean and into three maps keyed by resource or view id. setBaseContext must be called
 * first, because loading and the resource fallbacks read the stored context. The getters and the
 * apply and assign helpers read those maps, and BrandedResources reads the color map through the
 * shared instance.
 */
package com.velvebex.branding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velvebex.ui.R;
import com.velvebex.utilities.CommonSettings;
import com.velvebex.utilities.XmlHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One shared instance holds all loaded design state; shared() creates it on first use, and the
 * private constructor keeps other instances from being built.
 */
public class AppearanceManager {

    /**
     * Sentinel meaning no color was configured; toARGBColor returns it for null or empty input,
     * and mapColor and applyBackgroundColorIfValid skip it.
     */
    public static int INVALID_COLOR = 1;

    /**
     * design.xml is read from the design folder, and processDesign also requires the root tag to
     * equal DESIGN_DIRECTORY.
     */
    final static String DESIGN_FILE = "design.xml";
    final static String DESIGN_DIRECTORY = "design";

    private static AppearanceManager instance;

    public AppearancePropertiesBean properties = new AppearancePropertiesBean();

    /**
     * Set by processExistingDesign or processDesignFile; tryToLoadBitmapFile resolves image names
     * against it, so images load relative to it only after one of those has run.
     */
    private File designFileOutputDir;

    /**
     * Decoded images keyed by file name and filled by assignImageToImageView, so a file that
     * decoded once is reused instead of being decoded again.
     */
    final Map<String, Bitmap> imageBitmap = new HashMap<String, Bitmap>();

    /**
     * View id to image file name from design.xml; a null or empty name leaves the view's own image
     * in place.
     */
    final Map<Integer, String> imagePathMap = new HashMap<Integer, String>();

    /**
     * String resource id to override text; getString falls back to the resource when an entry is
     * missing or empty.
     */
    final Map<Integer, String> stringMap = new HashMap<Integer, String>();

    /**
     * Color resource id to ARGB override; mapColor stores only values other than INVALID_COLOR.
     */
    final Map<Integer, Integer> colorMap = new HashMap<Integer, Integer>();

    private Context context;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized AppearanceManager shared() {
        if (instance == null) {
            instance = new AppearanceManager();
        }
        return instance;
    }

    private AppearanceManager() {

    }

    /**
     * Stores the context and reloads any design already unpacked to disk, and only then asks
     * CommonSettings to update its configuration, once the design values are in place.
     */
    public void setBaseContext(Context baseContext) {
        this.context = baseContext;
        processExistingDesign();
        CommonSettings.getInstance().updateConfig();
    }

    /**
     * With no context yet, the map value is returned as is and may be null.
     */
    public String getString(int resourceId) {
        // check overloaded id string
        String value = stringMap.get(resourceId);
        if ((value == null || value.length() == 0) && (context != null))
            return context.getString(resourceId);
        return value;
    }

    // convenience
    public void applyToolbarColor(Activity activity, int viewId) {
        // Takes the toolbar color from design.xml, so the view keeps its own background when none
        // is set.
        applyBackgroundColorIfValid(activity, viewId, AppearanceManager.shared().getToolbarColor());
    }

    public void applyButtonColor(Activity activity, int viewId) {
        applyBackgroundColorIfValid(activity, viewId, AppearanceManager.shared().getButtonColor());
    }

    /**
     * Does nothing for INVALID_COLOR; a missing view is only logged, so a wrong id raises no
     * exception.
     */
    private void applyBackgroundColorIfValid(Activity activity, int viewId, int color) {
        if (color != AppearanceManager.INVALID_COLOR) {
            View view = activity.findViewById(viewId);
            if (view != null)
                view.setBackgroundColor(color);
            else
                Log.e("", "unknown view component " + viewId + "!!!!");
        }
    }

    /**
     * Returns only the override, or null when none was mapped; BrandedResources uses that null to
     * fall back to the real resource.
     */
    public Integer getColor(int id) {
        return colorMap.get(id);
    }

    /**
     * Like getColor, but falls back to the app's color resource, which needs setBaseContext to
     * have been called.
     */
    public int getColorForId(int id) {

        Integer value = colorMap.get(id);
        if (value != null)
            return value.intValue();
        else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Reloads the design already on disk; when there is no design.xml, processDesign treats the
     * missing file as normal.
     */
    public void processExistingDesign() {
        ContentResolver contentResolver = context.getContentResolver();
        designFileOutputDir = new File(context.getFilesDir(), DESIGN_DIRECTORY);

        processDesign(designFileOutputDir, context);
    }

    /**
     * Unpacks the zip behind the Uri into the design folder and parses it only if unpacking
     * succeeded; any exception, including a Uri that cannot be opened, is printed and not
     * rethrown.
     */
    public void processDesignFile(Uri data) {

        // Make new Directory for design
        try {
            ContentResolver contentResolver = context.getContentResolver();
            designFileOutputDir = new File(context.getFilesDir(), DESIGN_DIRECTORY);

            // unzip Stream to File
            if (unpackZipStreamToPath(contentResolver.openInputStream(data), designFileOutputDir.getPath()))
                processDesign(designFileOutputDir, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are stored only when the root tag is design. The maps are added to, never cleared, so
     * a color id set by an earlier design stays in place unless the new file maps a valid color
     * for it.
     */
    private void processDesign(File path, Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String uriPathDesign = context.getFilesDir() + "/" + DESIGN_DIRECTORY;
            // Load XML descriptor file
            InputStream is = contentResolver.openInputStream(Uri.fromFile(new File(uriPathDesign, DESIGN_FILE)));

            // parse XML
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A malformed file throws here and is printed by the generic catch, leaving the values
            // from any earlier load.
            Document doc = dBuilder.parse(is);
            Element rootNode = doc.getDocumentElement();

            // load data out of file and into properties
            if (rootNode != null && DESIGN_DIRECTORY.equals(rootNode.getTagName())) {
                properties.appId = XmlHelper.getNodeValue("app_id", rootNode);
                properties.community_oid = XmlHelper.getNodeValue("community_oid", rootNode);
                properties.restApiUrl = XmlHelper.getNodeValue("url_rest_api", rootNode);
                properties.companyImageFileName = XmlHelper.getNodeValue("company_image", rootNode);
                properties.company_text = XmlHelper.getNodeValue("company_text", rootNode);
                properties.appImageFileName = XmlHelper.getNodeValue("app_image", rootNode);
                properties.app_name_image = XmlHelper.getNodeValue("app_name_image", rootNode);
                properties.app_name_text = XmlHelper.getNodeValue("app_name_text", rootNode);
                properties.button_color = XmlHelper.getNodeValue("button_color", rootNode);
                properties.color_toolbar = XmlHelper.getNodeValue("toolbar_color", rootNode);

                // colors
                Element forecastNode = XmlHelper.findElementByTagName("forecast", rootNode);
                // Each section is optional, and mapColor drops every value equal to INVALID_COLOR,
                // so the app's own color stays in effect for it.
                if (forecastNode != null) {
                    mapColor(R.color.color_forecast_estimated_power, XmlHelper.getNodeColor("color_estimated_power", forecastNode));
                    mapColor(R.color.color_forecast_estimated_power_disabled, XmlHelper.getNodeColor("color_estimated_power_disabled", forecastNode));
                    mapColor(R.color.color_forecast_tariff_low, XmlHelper.getNodeColor("color_tarif_low", forecastNode));
                    mapColor(R.color.color_forecast_tariff_high, XmlHelper.getNodeColor("color_tarif_high", forecastNode));
                }
                Element chartNode = XmlHelper.findElementByTagName("chart", rootNode);
                if (chartNode != null) {
                    // The PV generation color is forced opaque, so a translucent gradient color
                    // from the file still draws solid.
                    mapColor(R.color.color_graph_pv_generation, nonTransparentColor(XmlHelper.getNodeColor("color_default_gradient_color1", chartNode)));
                    mapColor(R.color.color_graph_grid_feed_in, XmlHelper.getNodeColor("color_feed_in", chartNode));
                    mapColor(R.color.color_graph_battery_charging, XmlHelper.getNodeColor("color_battery_charge", chartNode));
                    mapColor(R.color.color_graph_battery_discharging, XmlHelper.getNodeColor("color_battery_discharge", chartNode));
                    mapColor(R.color.color_graph_direct_consumption, XmlHelper.getNodeColor("color_direct_consumption", chartNode));
                    mapColor(R.color.color_graph_self_consumption, XmlHelper.getNodeColor("color_self_consumption", chartNode));
                }

                // convert iOS format specifiers (%@) to Java ones (%s)
                properties.imprint_url_pattern = convertFormatString(XmlHelper.getNodeValue("imprint_url_pattern", rootNode));
                properties.privacy_policy_url_pattern = convertFormatString(XmlHelper.getNodeValue("privacy_policy_url_pattern", rootNode));

                // strings
                stringMap.put(R.string.text_company_name, properties.company_text);
                // Stored even when null or empty, since getString then falls back to the app's own
                // text.
                stringMap.put(R.string.app_name, properties.app_name_text);

                // images
                imagePathMap.put(R.id.appNameImageView, properties.app_name_image);
                // Keyed by view id rather than resource id, to match the lookup in
                // assignImageToImageView.
                imagePathMap.put(R.id.imgStartAppImgBig, properties.appImageFileName);
                imagePathMap.put(R.id.companyLogoImageView, properties.companyImageFileName);
            }
        } catch (FileNotFoundException fnf) {
            // this is ok ( we have no design file)!
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipping INVALID_COLOR means an absent value never hides the app's resource color.
     */
    private void mapColor(int toIndex, int color) {
        if (color != INVALID_COLOR) {
            colorMap.put(toIndex, color);
        }
    }

    /**
     * Example: "page?id=%@" becomes "page?id=%s", ready for String.format.
     */
    public static String convertFormatString(String formatIniOSFormat) {
        return formatIniOSFormat.replace("%@", "%s");
    }

    private void showSimpleDialog(Activity activity, String header, String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity.getBaseContext());

        AlertDialog popUp = alert.create();
        popUp.setTitle(header);
        popUp.setMessage(text);
        popUp.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        popUp.show();
    }


    /**
     * Creates the target folder if needed and writes each entry beneath it through a 4096-byte
     * buffer. Returns true once the whole stream has been read, and false on any IOException,
     * which makes processDesignFile skip parsing.
     */
    private boolean unpackZipStreamToPath(InputStream stream, String path) {
        File unpackToDir = new File(path);
        if (!unpackToDir.exists())
            unpackToDir.mkdirs();

        try {
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(stream));
            byte data[] = new byte[4096];
            ZipEntry ze = null;

            while ((ze = zipStream.getNextEntry()) != null) {

                // An entry named ../x resolves to the files directory itself, outside design, so
                // the prefix test below fails. Appending the separator stops a sibling folder such
                // as design2 from passing that test.
                String unzipFilePath = path + "/" + ze.getName();
                // skip entries that would end up outside the target directory
                if (!new File(unzipFilePath).getCanonicalPath().startsWith(unpackToDir.getCanonicalPath() + File.separator))
                    continue;
                if (ze.isDirectory()) {
                    File unzipFile = new File(unzipFilePath);
                    unzipFile.mkdirs();
                } else {
                    // Overwrites any file of the same name left by an earlier design.
                    FileOutputStream fos = new FileOutputStream(unzipFilePath);
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file receives only its own bytes.
                    while ((count = zipStream.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                    fos.close();
                    zipStream.closeEntry();
                }
            }
            zipStream.close();
            return true;
        } catch (IOException e) {

        }

        return false;
    }

    /**
     * Uses the cached bitmap if there is one, otherwise decodes the file from the design folder
     * and caches it. The view keeps its layout image when it is missing, has no mapped name, or
     * decoding fails.
     */
    public void assignImageToImageView(Activity activity, int viewId) {
        ImageView imageView = (ImageView) activity.findViewById(viewId);

        if (imageView != null) {
            String fileName = imagePathMap.get(viewId);
            if (fileName != null) {
                Bitmap bitmap = imageBitmap.get(fileName);
                if (bitmap == null) {
                    bitmap = tryToLoadBitmapFile(fileName);
                }

                if (bitmap != null) {
                    imageBitmap.put(fileName, bitmap);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or is not a decodable image.
     */
    private Bitmap tryToLoadBitmapFile(String bitmapFile) {
        if (bitmapFile != null && bitmapFile.length() != 0) {
            bitmapFile = new File(designFileOutputDir, bitmapFile).getAbsolutePath();
            return BitmapFactory.decodeFile(bitmapFile);
        }
        return null;
    }


    /**
     * Accepts the forms that Color.parseColor takes, such as #RRGGBB or #AARRGGBB; an unparseable
     * string throws IllegalArgumentException instead of returning INVALID_COLOR.
     */
    public static int toARGBColor(String argbHexString) {
        if (argbHexString != null && argbHexString.length() != 0) {
            return Color.parseColor(argbHexString);
        } else {
            return INVALID_COLOR;
        }
    }

    /**
     * Prefers the pattern from design.xml and uses the caller's template when that pattern is null
     * or empty.
     */
    public String getImpressumUrlTemplateWithDefault(String defaultUrlTemplate) {
        String value = properties.imprint_url_pattern;
        if (value == null || value.length() == 0) {
            value = defaultUrlTemplate;
        }
        return value;
    }

    public String getPrivacyUrlTemplateWithDefault(String defaultUrlTemplate) {
        String value = properties.privacy_policy_url_pattern;
        if (value == null || value.length() == 0) {
            value = defaultUrlTemplate;
        }
        return value;
    }

    public String getCommunityId() {
        return properties.community_oid;
    }

    /**
     * Parses on every call; an empty string also yields INVALID_COLOR through toARGBColor.
     */
    public int getButtonColor() {
        return (properties.button_color != null) ? toARGBColor(properties.button_color) : INVALID_COLOR;
    }

    public int getToolbarColor() {
        return (properties.color_toolbar != null) ? toARGBColor(properties.color_toolbar) : INVALID_COLOR;
    }

    /**
     * shared() returns this same instance, because the constructor is private.
     */
    public String getRestApiUrl() {
        return shared().properties.restApiUrl;
    }

    public String getAppId() {
        return shared().properties.appId;
    }

    /**
     * Keeps the lower 24 bits and sets the alpha byte to 0xFF: 0x12345678 becomes 0xFF345678.
     * INVALID_COLOR is returned unchanged, so mapColor still skips it.
     */
    private static int nonTransparentColor(int color) {
        return color == INVALID_COLOR ? color : color | 0xFF000000;
    }
}
