/*
 * Holds the raw text values that AppearanceManager reads from design.xml; colors stay as strings,
 * and the image fields hold file names relative to the design folder.
 */
package com.velvebex.branding;

public class AppearancePropertiesBean {

    public String appImageFileName;

    public String app_name_image;

    public String company_text;

    public String companyImageFileName;

    public String color_toolbar;

    public String community_oid;

    public String restApiUrl;

    public String button_color;

    public String appId;

    public String imprint_url_pattern;

    public String privacy_policy_url_pattern;

    public String app_name_text;
}
