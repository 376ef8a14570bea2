/*
 * Maps one item of the TB_FORBID_GAMES_GLB DynamoDB table for the AWS DynamoDBMapper, with the
 * same attributes and key annotations as DDBAllowedGame but bound to a separate table. pkg_name is
 * the table hash key, game_name and reg_date are declared as secondary-index range keys, and
 * aws_node is a secondary-index hash key. The mapper instantiates the class with the no-argument
 * constructor and fills it through the setters paired with each annotated getter.
 */
package com.sec.game.gamecast.connectivity.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TB_FORBID_GAMES_GLB")
public class DDBForbiddenGame {
    private String pkg_name;
    private String game_name;
    private String reg_date;
    private String locale;
    private String creator;
    private String region;
    /**
     * A primitive int that stays 0 when it is never set or when the stored item lacks aws_node.
     */
    private int aws_node;

    public DDBForbiddenGame() {
    }

    /**
     * A key-only instance; every other field stays null or 0.
     */
    public DDBForbiddenGame(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    /**
     * Fills the fields in the order pkg_name, game_name, reg_date, locale, creator, region,
     * aws_node. Six of the parameters are Strings, so the compiler would not catch two of them
     * swapped.
     */
    public DDBForbiddenGame(String pkgName, String game_name, String reg_date, String locale, String creator, String region, int awsNode) {
        this.pkg_name = pkgName;
        this.game_name = game_name;
        this.reg_date = reg_date;
        this.locale = locale;
        this.creator = creator;
        this.region = region;
        this.aws_node = awsNode;
    }

    /**
     * The table holds at most one item per pkg_name, and the annotation's attributeName is the
     * stored name.
     */
    @DynamoDBHashKey(attributeName = "pkg_name")
    public String getPkgName() {
        return pkg_name;
    }

    public void setPkgName(String pkgName) {
        this.pkg_name = pkgName;
    }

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
     * This is an index hash key, so unlike pkg_name it need not be unique across items.
     */
    @DynamoDBIndexHashKey(attributeName = "aws_node")
    public int getAWSNode() {
        return aws_node;
    }

    public void setAWSNode(int awsNode) {
        this.aws_node = awsNode;
    }

    @Override
    public String toString() {
        return "pkg_name : " + pkg_name + ", game_name : " + game_name + ", reg_date : " + reg_date + ", locale : "
                + locale + ", creator : " + creator + ", region : " + region + ", aws_node : " + aws_node;
    }
}
