/*
 * Maps one item of the TB_UPDATE_APP_VERSION DynamoDB table for the AWS DynamoDBMapper and decides
 * whether an app version falls inside the item's range. The hash key model_pkgname joins a model
 * and a package name with a vertical bar, and app_version_min is the range key, so one model and
 * package pair may hold several ranges. needUpdate checks a version string against the stored
 * minimum and maximum through versionCompare, which splits on dots and compares segment by
 * segment.
 */
package com.sec.game.gamecast.connectivity.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TB_UPDATE_APP_VERSION")
public class DDBUpdate {

    private String model;
    /**
     * Kept as a separate field because setModel and setPkgName do not rebuild it; after either
     * changes, the key keeps its old combined value until setModelPkgName is called.
     */
    private String modelPkgName;
    private String pkg_name;
    private String appVersionMax;
    private String appVersionMin;
    private String reg_date;
    private int aws_node;

    @DynamoDBHashKey(attributeName = "model_pkgname")
    public String getModelPkgName() {
        return modelPkgName;
    }


    public void setModelPkgName(String modelPkgName) {
        this.modelPkgName = modelPkgName;
    }

    public DDBUpdate(){}

    /**
     * Derives the hash key, so model m1 with package p.q gives m1|p.q; a null argument becomes the
     * text null inside the key.
     */
    public DDBUpdate(String model, String pkgName){
        this.model = model;
        this.pkg_name = pkgName;
        this.modelPkgName = model + "|" + pkgName;
    }

    @DynamoDBAttribute(attributeName = "pkg_name")
    public String getPkgName() {
        return pkg_name;
    }

    public void setPkgName(String pkgName) {
        this.pkg_name = pkgName;
    }

    @DynamoDBAttribute(attributeName = "model")
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @DynamoDBRangeKey(attributeName = "app_version_min")
    public String getAppVersionMin() {
        return appVersionMin;
    }

    public void setAppVersionMin(String appVersionMin) {
        this.appVersionMin = appVersionMin;
    }

    @DynamoDBAttribute(attributeName = "app_version_max")
    public String getAppVersionMax() {
        return appVersionMax;
    }

    public void setAppVersionMax(String appVersionMax) {
        this.appVersionMax = appVersionMax;
    }

    @DynamoDBAttribute(attributeName = "reg_date")
    public String getRegDate() {
        return reg_date;
    }

    public void setRegDate(String regDate) {
        this.reg_date = regDate;
    }

    @DynamoDBAttribute(attributeName = "aws_node")
    public int getAWSNode() {
        return aws_node;
    }

    public void setAWSNode(int awsNode) {
        this.aws_node = awsNode;
    }

    @Override
    public String toString() {
        return "modelPkgName : " + modelPkgName + ", model : " + model + ", pkg_name : " + pkg_name +
                ", app_version_min : " + appVersionMin + ", app_version_max : "
                + appVersionMax + ", reg_date : " + reg_date
                + ", aws_node : " + aws_node;
    }

    /**
     * Uses a half-open range, true when min <= appVersion < max. For example, with min 1.2 and max
     * 2.0, version 1.10 passes (10 beats 2, and 1 is below 2), while 2.0 fails. Both bounds and
     * appVersion must be non-null, or split throws NullPointerException.
     */
    public boolean needUpdate(String appVersion) {
        return ((versionCompare(appVersion, appVersionMin) >= 0) && versionCompare(appVersion, appVersionMax) < 0);
    }

    private Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i=0;

        // Skips leading segments whose text is identical; this test compares text, so 01 against 1
        // stops the loop.
        while(i<vals1.length&&i<vals2.length&&vals1[i].equals(vals2[i])) {
            i++;
        }

        // Parses the first differing pair as integers, and a non-numeric segment throws
        // NumberFormatException. This pair alone decides the result, so a numerically equal pair
        // such as 01 and 1 returns 0 without looking at later segments.
        if (i<vals1.length && i<vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        }

        // Every shared segment matched, so the string with more segments ranks higher: 1.2 against
        // 1.2.0 gives -1, and equal strings give 0.
        return Integer.signum(vals1.length - vals2.length);
    }
}
