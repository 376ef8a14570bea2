/*
 * Maps an item of the TB_CONFIG DynamoDB table, keyed by mode and holding one config_string
 * attribute, for the AWS DynamoDBMapper, which creates it with the no-argument constructor and
 * fills it through the setters.
 */
package com.sec.game.gamecast.connectivity.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "TB_CONFIG")
public class DDBConfig {
    private String config_string;
    private String mode;

    public DDBConfig() {}

    /**
     * Sets only the hash key, so the object can address one config item by its mode.
     */
    public DDBConfig(String mode) {
        this.mode = mode;
    }

    @DynamoDBHashKey(attributeName = "mode")
    public String getMode() { return mode; }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @DynamoDBAttribute(attributeName = "config_string")
    public String getConfigString() { return config_string; }

    public void setConfigString(String config_string) { this.config_string = config_string; }

    @Override
    public String toString() {
        return "mode : " + mode + "config_string : " + config_string;
    }
}
