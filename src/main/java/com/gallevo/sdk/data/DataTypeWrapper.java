/*
 * Extracts the data types listed in a misc configuration, skipping entries whose data type is not
 * set.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.DataTypeStruct;
import com.gallevo.sdk.thrift.MiscSdkConfig;
import com.gallevo.sdk.thrift.ZDRDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataTypeWrapper extends MiscSdkConfig {

    public DataTypeWrapper() {
        // empty
    }

    public DataTypeWrapper(final MiscSdkConfig miscConfig) {
        super(miscConfig);
    }

    /**
     * Returns an immutable empty list when the list field is unset, otherwise a new mutable list;
     * for example, three structs with the middle one unset give two entries.
     */
    public final List<ZDRDataType> getDataTypes() {
        if (!this.isAdditionalDataTypesToGenerateSet()) {
            return Collections.emptyList();
        }

        List<ZDRDataType> result = new ArrayList<ZDRDataType>();
        for (DataTypeStruct struct : this.additionalDataTypesToGenerate) {
            if (struct.isDataTypeSet()) {
                result.add(struct.dataType);
            }
        }

        return result;
    }

}
