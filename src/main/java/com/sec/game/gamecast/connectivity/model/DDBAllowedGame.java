/*
 * Maps one item of the TB_ALLOW_GAMES_GLB DynamoDB table to a bean that the AWS DynamoDBMapper
 * reads and writes through the annotated getters and their matching setters. Items are keyed by
 * pkg_name. game_name and reg_date are declared as secondary-index range keys, aws_node as a
 * secondary-index hash key, and locale, creator and region are plain attributes. The mapper builds
 * instances with the no-argument constructor and then fills them through the setters, so each
 * annotated getter needs a setter for the same property.
 */
package com.sec.game.gamecast.connectivity.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TB_ALLOW_GAMES_GLB")
public class DDBAllowedGame {
    private String pkg_name;
    private String game_name;
    private String reg_date;
    private String locale;
    private String creator;
    private String region;
    /**
     * A primitive int, so it holds 0 rather than null when the setter is never called or a loaded
     * item has no aws_node attribute.
     */
    private int aws_node;

    public DDBAllowedGame() {
    }

    /**
     * Sets only the hash key, which is enough to address one item by key; all other fields stay
     * null or 0.
     */
    public DDBAllowedGame(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public DDBAllowedGame(String pkg_name, String game_name, String reg_date, String locale, String creator, String region, int aws_node) {
        this.pkg_name = pkg_name;
        this.game_name = game_name;
        this.reg_date = reg_date;
        this.locale = locale;
        this.creator = creator;
        this.region = region;
        this.aws_node = aws_node;
    }

    /**
     * The attributeName, not the getter name, is the stored attribute name, and the table holds at
     * most one item per pkg_name.
     */
    @DynamoDBHashKey(attributeName = "pkg_name")
    public String getPkgName() {
        return pkg_name;
    }

    public void setPkgName(String pkgName) {
        this.pkg_name = pkgName;
    }

    /**
     * Declared as a secondary-index range key with no index name given; the value is still stored
     * as an ordinary attribute of the item.
     */
    @DynamoDBIndexRangeKey(attributeName = "game_name")
    public String getGameName() {
        return game_name;
    }

    public void setGameName(String gameName) {
        this.game_name = gameName;
    }

    @DynamoDBIndexRangeKey(attributeName = "reg_date")
    public String getRegDate() {
        return reg_date;
    }

    public void setRegDate(String regDate) {
        this.reg_date = regDate;
    }

    @DynamoDBAttribute(attributeName = "locale")
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @DynamoDBAttribute(attributeName = "creator")
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    @DynamoDBAttribute(attributeName = "region")
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * This is the hash key of a secondary index rather than of the table, so many items may share
     * the same aws_node value.
     */
    @DynamoDBIndexHashKey(attributeName = "aws_node")
    public int getAWSNode() {
        return aws_node;
    }

    public void setAWSNode(int awsNode) {
        this.aws_node = awsNode;
    }

    /**
     * Concatenates every field in declaration order, and null strings appear as the text null.
     */
    @Override
    public String toString() {
        return "pkg_name : " + pkg_name + ", game_name : " + game_name + ", reg_date : " + reg_date + ", locale : "
                + locale + ", creator : " + creator + ", region : " + region + ", aws_node : " + aws_node;
    }
}
