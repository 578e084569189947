/*
 * Static registry that maps two domain service interfaces to single instances created when the
 * class loads. serviceOf looks up an interface and casts the stored instance to it.
 */
package kd.scm.mal.domain.service;

import java.util.HashMap;
import java.util.Map;

import kd.scm.mal.domain.service.impl.MalEsSearchServiceImpl;
import kd.scm.mal.domain.service.impl.MalSearchServiceImpl;

/**
 * 领域服务工厂
 */
public class DomainServiceFactory {

    private static final Map<Class<?>, Object> SERVICE_MAP = new HashMap<>(8);

    static {
        SERVICE_MAP.put(MalEsSearchService.class, new MalEsSearchServiceImpl());
        SERVICE_MAP.put(MalSearchService.class, new MalSearchServiceImpl());
    }

    private DomainServiceFactory() {
    }

    /**
     * 获取领域服务
     *
     * @param serviceClass 服务接口
     * @return 服务实现，未注册时为空
     */
    public static <T> T serviceOf(Class<T> serviceClass) {
        // An unregistered interface yields null, because casting null returns null; a registered
        // instance is shared by every caller.
        return serviceClass.cast(SERVICE_MAP.get(serviceClass));
    }
}
