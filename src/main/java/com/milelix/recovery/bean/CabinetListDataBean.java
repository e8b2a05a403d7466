package com.milelix.recovery.bean;

import java.util.List;

/**
 * The cabinets of the gift wall and the machine model that lays them out.
 */
public class CabinetListDataBean {
    private List<CabinetBean> list;
    private MachineCateBean machine_cate;

    /**
     * Null when the response carries no list.
     */
    public List<CabinetBean> getList() {
        return list;
    }

    public MachineCateBean getMachine_cate() {
        return machine_cate;
    }
}
