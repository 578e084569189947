// Stand-in for the business platform's metadata service (kd.bos): entity types from the stand-in schema.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Schema;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Schema.type(entityNumber);
    }
}
