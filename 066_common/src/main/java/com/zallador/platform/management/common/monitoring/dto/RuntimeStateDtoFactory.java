package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Factory class for creating RuntimeStateDTO objects.
 * 
 */
public final class RuntimeStateDtoFactory {

    /**
     * Creates a DTO instance for a given runtime state.
     * 
     * @param runtimeState
     *            The runtime state.
     * @return The DTO.
     */
    public static RuntimeStateDTO createRuntimeStateDto(RuntimeState runtimeState) {
        // A null runtime state throws NullPointerException here; BasicMonitoringStateDTOFactory
        // checks for null before calling.
        RuntimeStateDTO stateDTO = new RuntimeStateDTO();
        List<KpiValueDTO> kpis = new ArrayList<KpiValueDTO>();
        // A null KPI collection results in an empty list, not null.
        if (runtimeState.getKpis() != null) {
            for (KpiValue val : runtimeState.getKpis()) {
                KpiValueDTO kpiDTO = createKpiValueDto(val);
                kpis.add(kpiDTO);
            }
        }
        // sort by id, KPIs without id last
        Collections.sort(kpis, new Comparator<KpiValue>() {
            @Override
            public int compare(KpiValue o1, KpiValue o2) {
                if (o1.getId() != null) {
                    return (o2.getId() == null) ? -1 : o1.getId().compareTo(o2.getId());
                }
                return (o2.getId() == null) ? 0 : 1;
            }
        });
        stateDTO.setKpis(kpis);
        return stateDTO;
    }

    /**
     * Creates a KPI DTO for a given KPI.
     * 
     * @param val
     *            The KPI.
     * @return The KPI DTO.
     */
    public static KpiValueDTO createKpiValueDto(KpiValue val) {
        // No null check, so a null entry in the source KPI collection throws NullPointerException.
        KpiValueDTO kpiDTO = new KpiValueDTO();
        kpiDTO.setId(val.getId());
        kpiDTO.setValue(val.getValue());
        kpiDTO.setDisplayName(val.getDisplayName());
        kpiDTO.setUnit(val.getUnit());
        kpiDTO.setMarginalValue(val.getMarginalValue());
        kpiDTO.setCriticalValue(val.getCriticalValue());
        kpiDTO.setMaxValue(val.getMaxValue());
        return kpiDTO;
    }
}
