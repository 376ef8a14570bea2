/*
 * Maps one item of the TB_MODEL_SPEC DynamoDB table for the AWS DynamoDBMapper, keyed only by the
 * int spec_seq. The other attributes form a high tier and a low tier, each with a bitrate,
 * framerate, height and width, plus aws_node, reg_date and a free-text spec_desc. The mapper
 * builds the object with the no-argument constructor and fills it through the setters paired with
 * the annotated getters. spec_seq has the same name and type as the attribute stored in
 * DDBRecordableModel items.
 */
package com.sec.game.gamecast.connectivity.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TB_MODEL_SPEC")
public class DDBModelSpec {
    /**
     * This is the table hash key and a primitive int, so an unset key is 0 rather than null, and a
     * forgotten setSpecSeq addresses the item with key 0 instead of failing.
     */
    private int spec_seq;
    private int aws_node;
    private String reg_date;
    /**
     * The high_ fields and the low_ fields are two parallel groups of the same four measures, and
     * nothing here requires a high value to exceed its low counterpart.
     */
    private int high_bitrate;
    private int high_framerate;
    private int high_height;
    private int high_width;
    private int low_bitrate;
    private int low_framerate;
    private int low_height;
    private int low_width;
    private String spec_desc;

    public DDBModelSpec() {}

    /**
     * A key-only instance that addresses one spec by its number; the other ints are 0 and the
     * strings are null.
     */
    public DDBModelSpec(int spec_seq) {
        this.spec_seq = spec_seq;
    }

    @DynamoDBHashKey(attributeName = "spec_seq")
    public int getSpecSeq() {
        return spec_seq;
    }

    public void setSpecSeq(int spec_seq) {
        this.spec_seq = spec_seq;
    }

    /**
     * Unlike in the game tables, aws_node is a plain attribute here with no index key role
     * declared.
     */
    @DynamoDBAttribute(attributeName = "aws_node")
    public int getAwsNode() {
        return aws_node;
    }

    public void setAwsNode(int aws_node) {
        this.aws_node = aws_node;
    }

    @DynamoDBAttribute(attributeName = "reg_date")
    public String getRegDate() {
        return reg_date;
    }

    public void setRegDate(String reg_date) {
        this.reg_date = reg_date;
    }

    @DynamoDBAttribute(attributeName = "high_bitrate")
    public int getHighBitrate() {
        return high_bitrate;
    }

    public void setHighBitrate(int high_bitrate) {
        this.high_bitrate = high_bitrate;
    }

    @DynamoDBAttribute(attributeName = "high_framerate")
    public int getHighFramerate() {
        return high_framerate;
    }

    public void setHighFramerate(int high_framerate) {
        this.high_framerate = high_framerate;
    }

    @DynamoDBAttribute(attributeName = "high_height")
    public int getHighHeight() {
        return high_height;
    }

    public void setHighHeight(int high_height) {
        this.high_height = high_height;
    }

    @DynamoDBAttribute(attributeName = "high_width")
    public int getHighWidth() {
        return high_width;
    }

    public void setHighWidth(int high_width) {
        this.high_width = high_width;
    }

    @DynamoDBAttribute(attributeName = "low_bitrate")
    public int getLowBitrate() {
        return low_bitrate;
    }

    public void setLowBitrate(int low_bitrate) {
        this.low_bitrate = low_bitrate;
    }

    @DynamoDBAttribute(attributeName = "low_framerate")
    public int getLowFramerate() {
        return low_framerate;
    }

    public void setLowFramerate(int low_framerate) {
        this.low_framerate = low_framerate;
    }

    @DynamoDBAttribute(attributeName = "low_height")
    public int getLowHeight() {
        return low_height;
    }

    public void setLowHeight(int low_height) {
        this.low_height = low_height;
    }

    @DynamoDBAttribute(attributeName = "low_width")
    public int getLowWidth() {
        return low_width;
    }

    public void setLowWidth(int low_width) {
        this.low_width = low_width;
    }

    @DynamoDBAttribute(attributeName = "spec_desc")
    public String getSpecDesc() {
        return spec_desc;
    }

    public void setSpecDesc(String spec_desc) {
        this.spec_desc = spec_desc;
    }

    /**
     * Lists every field in declaration order, with ints in decimal and null strings as null.
     */
    @Override
    public String toString() {
        return "spec_seq : " + spec_seq + ", aws_node : " + aws_node + ", reg_date : " + reg_date + ", high_bitrate : "
                + high_bitrate + ", high_framerate : " + high_framerate
                + ", high_height : " + high_height + ", high_width : " + high_width + ", low_bitrate : " + low_bitrate
                + ", low_framerate : " + low_framerate + ", low_height : " + low_height + ", low_width : " + low_width
                + ", spec_desc : " + spec_desc;
    }
}
