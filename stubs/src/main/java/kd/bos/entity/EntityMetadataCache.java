// Stand-in for the business platform's metadata cache (kd.bos): entity types from the stand-in schema.
package kd.bos.entity;

import kd.bos.stub.Schema;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Schema.type(entityNumber);
    }
}
