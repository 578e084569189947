/*
 * Holds the four levels of a receiving address as the ids an e-commerce platform uses, from
 * province down to town, all as strings. It is plain serializable data, and any level may be left
 * null.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;

/**
 * 收货地址在电商平台的四级地址映射。
 */
public class MalEcAddressMapping implements Serializable {

    /**
     * 省级地址ID
     */
    private String mappingProvinceId;

    /**
     * 市级地址ID
     */
    private String mappingCityId;

    /**
     * 区县级地址ID
     */
    private String mappingCountyId;

    /**
     * 街道级地址ID
     */
    private String mappingTownId;

    /**
     * The levels are independent fields; nothing here checks that a city belongs to its province
     * or that lower levels are set when higher ones are.
     */
    public String getMappingProvinceId() {
        return mappingProvinceId;
    }

    public void setMappingProvinceId(String mappingProvinceId) {
        this.mappingProvinceId = mappingProvinceId;
    }

    public String getMappingCityId() {
        return mappingCityId;
    }

    public void setMappingCityId(String mappingCityId) {
        this.mappingCityId = mappingCityId;
    }

    public String getMappingCountyId() {
        return mappingCountyId;
    }

    public void setMappingCountyId(String mappingCountyId) {
        this.mappingCountyId = mappingCountyId;
    }

    public String getMappingTownId() {
        return mappingTownId;
    }

    public void setMappingTownId(String mappingTownId) {
        this.mappingTownId = mappingTownId;
    }

    @Override
    public String toString() {
        return "MalEcAddressMapping{" +
                "mappingProvinceId='" + mappingProvinceId + '\'' +
                ", mappingCityId='" + mappingCityId + '\'' +
                ", mappingCountyId='" + mappingCountyId + '\'' +
                ", mappingTownId='" + mappingTownId + '\'' +
                '}';
    }
}
