/*
 * Resolves service implementations for the mall business layer from two static registries that the
 * static initializer fills once. One registry maps an interface to a single supplier; the other
 * maps an interface to a table of suppliers keyed by platform value. Both public lookups go
 * through one private helper, which creates an instance on first request and caches it by supplier
 * object, so several keys that share a supplier also share one instance. An unregistered interface
 * or key yields null instead of an exception. The registries are written only during class
 * initialization and are read-only afterward.
 */
package kd.scm.mal.business.factory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.scm.mal.business.org.service.impl.MalOrgRelationServiceImpl;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.service.MalSurchargeService;
import kd.scm.mal.business.placeorder.service.impl.MalFreightServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalGroupGetFreightServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalIgnoreGetFreightServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalPlaceOrderServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalSelfGetFreightServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalSurchargeServiceImpl;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.business.product.service.impl.MalEcGroupProductServiceImpl;
import kd.scm.mal.business.product.service.impl.MalSelfProductServiceImpl;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.receipt.service.impl.MalReceiptServiceImpl;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.service.impl.MalShopCartServiceImpl;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.business.stock.service.impl.MalStockServiceImpl;
import kd.scm.mal.domain.service.MalSearchService;
import kd.scm.mal.domain.service.impl.MalSearchServiceImpl;

/**
 * 商城业务服务工厂。
 * <pre>
 * 1.按服务接口获取唯一实现；
 * 2.按服务接口和键（电商平台）获取实现；
 * 未注册的接口或键返回 null，实例创建后缓存复用。
 * </pre>
 */
public final class MalBusinessFactory {

    /**
     * 服务接口到实现
     */
    private static final Map<Class<?>, Supplier<?>> SERVICES = new HashMap<>(16);

    /**
     * 服务接口到（键到实现），键可以为 null
     */
    private static final Map<Class<?>, Map<String, Supplier<?>>> KEYED_SERVICES = new HashMap<>(4);

    /**
     * 已创建的实例，同一实现只创建一次
     */
    private static final Map<Supplier<?>, Object> INSTANCES = new ConcurrentHashMap<>(32);

    static {
        // Each of these method references builds a different class, so each is a separate supplier
        // object and each interface gets its own cached instance.
        SERVICES.put(MalReceiptService.class, MalReceiptServiceImpl::new);
        SERVICES.put(MalSurchargeService.class, MalSurchargeServiceImpl::new);
        SERVICES.put(MalFreightService.class, MalFreightServiceImpl::new);
        SERVICES.put(MalOrgRelationService.class, MalOrgRelationServiceImpl::new);
        SERVICES.put(MalShopCartService.class, MalShopCartServiceImpl::new);
        SERVICES.put(MalPlaceOrderService.class, MalPlaceOrderServiceImpl::new);
        SERVICES.put(MalStockService.class, MalStockServiceImpl::new);
        SERVICES.put(MalSearchService.class, MalSearchServiceImpl::new);

        // 自营按运费方案计算；京东的运费由下单接口返回；其他电商通过运费接口获取
        Supplier<?> selfFreight = MalSelfGetFreightServiceImpl::new;
        // The suppliers are held in locals so one supplier object can be registered under several
        // platforms. A separate method-reference expression would be a separate key in INSTANCES
        // and could produce a second instance.
        Supplier<?> ignoreFreight = MalIgnoreGetFreightServiceImpl::new;
        Supplier<?> groupFreight = MalGroupGetFreightServiceImpl::new;
        Map<String, Supplier<?>> freightServices = new HashMap<>(8);
        freightServices.put(EcPlatformEnum.ECPLATFORM_SELF.getVal(), selfFreight);
        freightServices.put(EcPlatformEnum.ECPLATFORM_JD.getVal(), ignoreFreight);
        // SUNING, XFS and DL all map to groupFreight, so once it is created, a lookup with any of
        // these three keys returns the same MalGroupGetFreightServiceImpl object. A platform value
        // that is not listed here maps to nothing, and the freight lookup returns null for it.
        freightServices.put(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), groupFreight);
        freightServices.put(EcPlatformEnum.ECPLATFORM_XFS.getVal(), groupFreight);
        freightServices.put(EcPlatformEnum.ECPLATFORM_DL.getVal(), groupFreight);
        KEYED_SERVICES.put(MalGetFreightService.class, freightServices);

        // 自营商品查询自营服务，其他电商平台查询电商服务
        Supplier<?> selfProduct = MalSelfProductServiceImpl::new;
        Supplier<?> ecGroupProduct = MalEcGroupProductServiceImpl::new;
        Map<String, Supplier<?>> productServices = new HashMap<>(8);
        // Every EcPlatformEnum constant gets an entry, so the product lookup is non-null for each
        // enum value's key. Only ECPLATFORM_SELF receives the self supplier; a key that is not one
        // of these values finds nothing.
        for (EcPlatformEnum platform : EcPlatformEnum.values()) {
            productServices.put(platform.getVal(),
                    platform == EcPlatformEnum.ECPLATFORM_SELF ? selfProduct : ecGroupProduct);
        }
        KEYED_SERVICES.put(MalProductService.class, productServices);
    }

    /**
     * Not instantiable; all access is through the static methods.
     */
    private MalBusinessFactory() {
    }

    /**
     * 获取服务
     *
     * @param serviceClass 服务接口
     * @return 服务实现，未注册时为 null
     */
    public static <T> T serviceOf(Class<T> serviceClass) {
        // SERVICES.get returns null for an unregistered interface, and instanceOf passes that
        // through as null.
        return instanceOf(serviceClass, SERVICES.get(serviceClass));
    }

    /**
     * 按键获取服务
     *
     * @param serviceClass 服务接口
     * @param key          键（电商平台），可以为 null
     * @return 服务实现，接口或键未注册时为 null
     */
    public static <T> T serviceOf(Class<T> serviceClass, String key) {
        // HashMap accepts a null key, so a null key resolves to whatever is registered under null,
        // and to null when nothing is. A missing interface returns null before any key is looked
        // up.
        Map<String, Supplier<?>> keyToService = KEYED_SERVICES.get(serviceClass);
        return keyToService == null ? null : instanceOf(serviceClass, keyToService.get(key));
    }

    /**
     * Returns the shared instance for a supplier, creating it on first use; a null supplier means
     * not registered.
     */
    private static <T> T instanceOf(Class<T> serviceClass, Supplier<?> supplier) {
        if (supplier == null) {
            return null;
        }
        // Check-then-putIfAbsent: two threads can both miss and both construct. putIfAbsent keeps
        // whichever object was stored first, and the other thread's object is dropped, so all
        // callers end up with the same instance.
        Object instance = INSTANCES.get(supplier);
        if (instance == null) {
            // 不在创建实例时持有锁，实现的构造过程可能再次访问工厂
            Object created = supplier.get();
            instance = INSTANCES.putIfAbsent(supplier, created);
            // A null from putIfAbsent means this thread's object was the one stored.
            if (instance == null) {
                instance = created;
            }
        }
        // Throws ClassCastException if a registered supplier produces an object that does not
        // implement the requested interface, so every registration must pair an interface with a
        // matching implementation.
        return serviceClass.cast(instance);
    }
}
