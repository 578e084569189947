/*
 * Input to freight calculation: one receiving address plus the goods lines to charge. The line
 * list starts empty and is never replaced, so addMalFeeGoods and adding through getMalFeeGoodsList
 * modify the same list.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.scm.mal.business.receipt.entity.MalReceipt;

/**
 * 运费计算参数：收货地址和计费商品行。
 */
public class MalFreightParam implements Serializable {

    /**
     * 收货地址
     */
    private MalReceipt malReceipt;

    /**
     * 计费商品行，可直接通过 getter 追加
     */
    private List<MalFeeGoods> malFeeGoodsList = new ArrayList<>(16);

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public List<MalFeeGoods> getMalFeeGoodsList() {
        return malFeeGoodsList;
    }

    /**
     * No null or duplicate check is made: the same line added twice is counted twice by anything
     * that iterates the list.
     */
    public void addMalFeeGoods(MalFeeGoods malFeeGoods) {
        malFeeGoodsList.add(malFeeGoods);
    }

    @Override
    public String toString() {
        return "MalFreightParam{" +
                "malReceipt=" + malReceipt +
                ", malFeeGoodsList=" + malFeeGoodsList +
                '}';
    }
}
