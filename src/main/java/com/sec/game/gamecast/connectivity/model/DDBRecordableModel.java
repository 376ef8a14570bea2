/*
 * Maps one item of the TB_RECORDABLE_MODEL DynamoDB table for the AWS DynamoDBMapper, keyed by the
 * pair of model as hash key and os_ver as range key. Each item also carries model_name, a spec_seq
 * number, apply_yn and default_spec strings, aws_node and reg_date. The mapper creates the object
 * with the no-argument constructor and fills it through the setters paired with the annotated
 * getters.
 */
package com.sec.game.gamecast.connectivity.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TB_RECORDABLE_MODEL")
public class DDBRecordableModel {
    private String model;
    private String reg_date;
    private String model_name;
    private int spec_seq;
    private String apply_yn;
    private int aws_node;
    /**
     * This is the range key, so the same model string may appear once for each distinct os_ver
     * value.
     */
    private int os_ver;

    private String default_spec;

    public DDBRecordableModel() {
    }

    /**
     * Sets both parts of the composite key, the minimum needed to address a single item;
     * everything else stays null or 0.
     */
    public DDBRecordableModel(String model, int os_ver) {
        this.model = model;
        this.os_ver = os_ver;
    }

    @DynamoDBHashKey(attributeName = "model")
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @DynamoDBAttribute(attributeName = "reg_date")
    public String getRegDate() {
        return reg_date;
    }

    public void setRegDate(String regDate) {
        this.reg_date = regDate;
    }
    /**
     * Because os_ver is an int, an unset value is 0 and is still sent as part of the key.
     */
    @DynamoDBRangeKey(attributeName = "os_ver")
    public int getOSVer() {
        return os_ver;
    }

    public void setOSVer(int os_ver) {
        this.os_ver = os_ver;
    }

    @DynamoDBAttribute(attributeName = "model_name")
    public String getModelName() {
        return model_name;
    }

    public void setModelName(String model_name) {
        this.model_name = model_name;
    }

    /**
     * Has the same name and type as the DDBModelSpec hash key, and nothing in this class checks
     * that a matching spec item exists.
     */
    @DynamoDBAttribute(attributeName = "spec_seq")
    public int getSpecSeq() {
        return spec_seq;
    }

    public void setSpecSeq(int spec_seq) {
        this.spec_seq = spec_seq;
    }

    @DynamoDBAttribute(attributeName = "apply_yn")
    public String getApplyYn() {
        return apply_yn;
    }

    public void setApplyYn(String apply_yn) {
        this.apply_yn = apply_yn;
    }

    @DynamoDBAttribute(attributeName = "default_spec")
    public String getDefaultSpec() {
        return default_spec;
    }

    public void setDefaultSpec(String default_spec) {
        this.default_spec = default_spec;
    }

    @DynamoDBAttribute(attributeName = "aws_node")
    public int getAwsNode() {
        return aws_node;
    }

    public void setAwsNode(int aws_node) {
        this.aws_node = aws_node;
    }

    /**
     * Prints os_ver directly after reg_date, which is not the field declaration order.
     */
    @Override
    public String toString() {
        return "model : " + model + ", reg_date : " + reg_date + ", os_ver : " + os_ver
                + ", model_name : " + model_name + ", spec_seq : " + spec_seq + ", apply_yn : "
                + apply_yn + ", default_spec : " + default_spec + ", aws_node : " + aws_node;
    }
}
