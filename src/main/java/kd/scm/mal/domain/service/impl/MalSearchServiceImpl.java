/*
 * Builds and runs mall goods searches through an ES-style index. search first rewrites the request
 * when its search field starts with prodobtain, scenarioscheme or pakageselectscheme. In that case
 * it looks up a record id by the search text, stores the id as the product-obtain id and clears
 * the text, then hands off to searchBySearchParam. That method collects EsFilterField conditions
 * (category, shelf status, organization visibility, keyword, source platform, filter items, price
 * range and custom filters) and sets paging and sorting. Two optional extension services can
 * replace the parameter before the search and the result after it, and the query itself goes to
 * MalEsSearchService. The deprecated searchMallGoods path skips all of this and queries the
 * full-text service directly.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.es.storage.EsDataType;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.es.storage.EsSortField;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.common.util.MalNewSearchUtils;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalFilterItem;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalEsSearchService;
import kd.scm.mal.domain.service.MalSearchService;

public class MalSearchServiceImpl implements MalSearchService {
	private static final Log logger = LogFactory.getLog(MalSearchServiceImpl.class);

	/**
	 * Full-text region passed to FullTextFactory, used only by the deprecated searchMallGoods
	 * path.
	 */
	private static final String REGION = "pur";
	private static final String MALL_STATUS = "mallstatus";
	private static final String CLASS_NUMBER = "classnumber";
	private static final String NAME = "name";
	/**
	 * Entities queried together by searchMallGoods; RETURN_FIELDS lists the typed, suffixed
	 * columns read back from both.
	 */
	private static final String[] ENTITY_GOODS = {"pbd_goods", "pbd_mallgoods"};
	private static final String RETURN_FIELDS = "id_string,number_string,name_zh_cn_string,source_string,classid_string,brandid_string,classname_string"
			+ ",classnumber_string,brandname_string,brandnumber_string,mainpic_string,model_string,mallstatus_string,price_float,centralpurtype_string,suppliername_string,classlongnumber_string";

	private static final String SORT_SALES = "sales";
	/**
	 * Separates the field from the boolean flag in sort strings such as price_true.
	 */
	private static final String SPLIT = "_";
	private static final String ESCONFIG_GOODS = "esconfig_goods";
	private static final String SEARCHFIELD_GOODS = "searchfield_goods";
	private static final String COMMA = ",";
	private static final String FIELD_SUPPLIERNAME = "suppliername";
	private static final String FIELD_SOURCE_NAME = "source_name";
	private static final String FIELD_GOODS = "goods";
	/**
	 * Written as a regex because String.split takes a pattern and a bare | would split between
	 * every character; search fields take the form field|operator, for example name|like.
	 */
	private static final String PIPE = "\\|";
	private static final String SOURCE = "source";
	private static final String PRODOBTAIN = "prodobtain";

	/**
	 * Lookup key for an optional MalSearchExtensionService; the CATEGORY_UNION service runs before
	 * the OTHER one, both before and after the search.
	 */
	private static final String EXT_KEY_CATEGORY_UNION = "CATEGORY_UNION";

	private static final String EXT_KEY_OTHER = "OTHER";
	
	// 场景方案
	private static final String SCENARIO_NAME = "scenarioscheme";
	// 套版方案
	private static final String PACKAGESELECT_NAME = "pakageselectscheme";

	/**
	 * 商城高级搜索
	 */
	@Override
	public MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
		// 非虚拟字段，在此处转换成对应属性ID，虚拟字段设置在MalSearchParam（产品获取方式使用替换，而不是加过滤条件）
		if (StringUtils.isNotEmpty(malSearchParam.getSearchField())
				&& PRODOBTAIN.equals(malSearchParam.getSearchField().split(PIPE)[0])) {
			// Operator after the pipe, or match when there is none; the lookup below uses a
			// QFilter, so match is replaced by plain equality.
			String cp = getCp(malSearchParam.getSearchField());

			if ("match".equals(cp)) {
				cp = "=";
			}
			String searchText = malSearchParam.getSearchText();
			// like wraps the text in percent signs so any name containing it matches, for example
			// pen becomes %pen%.
			if ("like".equals(cp)) {
				searchText = "%" + searchText + "%";
			}
			// Only one cached record is taken; when none matches, the id stays unset and the text
			// later reaches the keyword filter under the field prodobtain.
			DynamicObject prodObtainDyn = BusinessDataServiceHelper.loadSingleFromCache("pmm_product_obtain",
					new QFilter[] { new QFilter(NAME, cp, searchText) });
			if (prodObtainDyn != null) {
				malSearchParam.setProductObtainId(prodObtainDyn.getLong("id"));
				// Blank text also makes getSearchFieldEsFilter return null, so no keyword
				// condition is added.
				malSearchParam.setSearchText("");// 将商品名称置空，防止将导入配置的查询字段名称替换为商品名称
			}
		}

		// Scenario schemes are matched by exact name among records with enable 1, status C and
		// type 2 that pass the current organization's base-data filter.
		if (StringUtils.isNotEmpty(malSearchParam.getSearchField())
				&& SCENARIO_NAME.equals(malSearchParam.getSearchField().split(PIPE)[0])) {// 参数中Field参数中，搜索的是场景方案
			// The name lookup runs only when the current organization is one of the scheme
			// entity's use organizations.
			boolean iscontainsOrg = checkOrg("pmm_scenarioscheme");
			if (iscontainsOrg) {
				String searchText = malSearchParam.getSearchText();
				QFilter filter;
				// Non-empty text is trimmed; null or empty text goes into the equality filter
				// unchanged.
				if ((searchText != null) && (searchText.length()) > 0) {
					filter = new QFilter(NAME, "=", searchText.trim());
				} else {
					filter = new QFilter(NAME, "=", searchText);
				}
				QFilter orgfilter = BaseDataServiceHelper.getBaseDataFilter("pmm_scenarioscheme",
						RequestContext.get().getOrgId());
				filter.and(new QFilter("enable", "=", "1"));
				filter.and(new QFilter("status", "=", "C"));
				filter.and(new QFilter("type", "=", "2"));
				DynamicObjectCollection col = QueryServiceHelper.query("pmm_scenarioscheme", "id",
						new QFilter[] { orgfilter, filter });
				// When several schemes share the name, the first row wins; with no row, the text
				// is kept and the id stays unset.
				if (col.size() > 0) {
					malSearchParam.setProductObtainId(col.get(0).getLong("id"));// 此处方案ID实际上是场景方案ID
					malSearchParam.setSearchText("");
				}

			} else {
				// Even without the organization, id 0 is set, so searchBySearchParam still takes
				// its product-obtain path, calling the pmm service with 0.
				malSearchParam.setProductObtainId(0L);// 此处方案ID实际上是场景方案ID
				malSearchParam.setSearchText("");
			}
		}
		
		if (StringUtils.isNotEmpty(malSearchParam.getSearchField())
				&& PACKAGESELECT_NAME.equals(malSearchParam.getSearchField().split(PIPE)[0])) {// 参数中Field参数中，搜索的是套版方案
			// Same flow as scenario schemes, against pmm_packageselection with type 3.
			boolean iscontainsOrg = checkOrg("pmm_packageselection");
			if (iscontainsOrg) {
				String searchText = malSearchParam.getSearchText();
				QFilter filter;
				if ((searchText != null) && (searchText.length()) > 0) {
					filter = new QFilter(NAME, "=", searchText.trim());
				} else {
					filter = new QFilter(NAME, "=", searchText);
				}
				QFilter orgfilter = BaseDataServiceHelper.getBaseDataFilter("pmm_packageselection",
						RequestContext.get().getOrgId());
				filter.and(new QFilter("enable", "=", "1"));
				filter.and(new QFilter("status", "=", "C"));
				filter.and(new QFilter("type", "=", "3"));
				DynamicObjectCollection col = QueryServiceHelper.query("pmm_packageselection", "id",
						new QFilter[] { orgfilter, filter });
				if (col.size() > 0) {
					malSearchParam.setProductObtainId(col.get(0).getLong("id"));// 此处的话就是套版方案ID
					malSearchParam.setSearchText("");
				}

			} else {
				malSearchParam.setProductObtainId(0L);
				malSearchParam.setSearchText("");
			}
		}
		return searchBySearchParam(malSearchParam, malSearchDyn);
	}
	
	/*
	 * 控制使用组织
	 */
	private boolean checkOrg(String entityNumber) {
		// Scans every use organization of the entity for the current org id; an empty list gives
		// false.
		DynamicObjectCollection colorgs = BaseDataServiceHelper.getAllUseOrg(entityNumber);
		long curOrg = RequestContext.get().getOrgId();
        boolean iscontainsOrg = false;
		for (DynamicObject org : colorgs) {
			if (org.getLong("id") == curOrg) {
				iscontainsOrg = true;
				break;
			}
		}
		return iscontainsOrg;
	}

	/**
	 * 商城新高级搜索
	 */
	private MalSearchResult searchBySearchParam(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
		logger.info("searchBySearchParam参数：" + malSearchParam);
		MalEsSearchParam malEsSearchParam = new MalEsSearchParam();

		// A missing configuration is replaced by default values of mal_newsearch_v1, which supply
		// the goods index config, keyword fields and page size read below.
		if (null == malSearchDyn) {
			malSearchDyn = createDefaultMalSearchDyn();
		}
		EsSearchParam esSearchParam = new EsSearchParam();
		// Any non-null id, including 0, replaces the empty parameter with one built by the pmm
		// service; its filters are kept and extended below.
		if (malSearchParam.getProductObtainId() != null) {
			esSearchParam = (EsSearchParam) DispatchServiceHelper.invokeBizService("scm", "pmm",
					"PmmProdObtainMService", "getEsSearchParamByProdObtain",
					new Object[] { malSearchParam.getProductObtainId() });
			DynamicObject prodObtainDyn = BusinessDataServiceHelper
					.loadSingleFromCache(malSearchParam.getProductObtainId(), "pmm_product_obtain");
			// 场景方案、套版方案的ID不是产品取得方式，没有排序和数量设置
			if (prodObtainDyn != null) {
				// Sales order is forced to descending only when the caller has not chosen
				// sales_true or sales_false.
				String orderby = prodObtainDyn.getString("orderby");
				if (SORT_SALES.equals(orderby) && !"sales_true".equals(malSearchParam.getSort())
						&& !"sales_false".equals(malSearchParam.getSort())) {
					// 如果有设置产品取得方式排序字段为销量，查询ES参数中排序没有设置销量，则默认降序排序
					malSearchParam.setSort("sales_false");
				}
				// 如果有设置了返回数量，则以设置为准，否则使用前端传值
				if (prodObtainDyn.getInt("limit") > 0) {
					// A positive limit overrides the caller's page size; acquisition mode 6 is
					// checked afterwards and overrides both with 999.
					malSearchParam.setPageSize(prodObtainDyn.getInt("limit"));
				}
				// 如果数据采集方式为6，则取999条数据
				if ("6".equals(prodObtainDyn.getString("acquisition_mode"))) {
					malSearchParam.setPageSize(999);
				}
			}
			// 设置第一页页码
			malSearchParam.setPageNum(0);
		}

		malEsSearchParam.setGoodsEsConfigId(malSearchDyn.getLong(ESCONFIG_GOODS + ".id"));
		List<EsFilterField> esFilterFields = esSearchParam.getEsFilterFields();
		if (esFilterFields == null) {
			esFilterFields = new ArrayList<>();
		}
		// Starts empty and is not filled in this method, so getSourceEsFilter works from the
		// sources string alone.
		Set<String> sourceSet = new HashSet<>(16);
		if (StringUtils.isNotBlank(malSearchParam.getCategoryNumber())) {
			EsFilterField classEsFilter = getClassEsFilter(malSearchParam);
			if (classEsFilter != null) {
				esFilterFields.add(classEsFilter);
			}
		}
		// Shelf-status and organization conditions are added on every search, whatever the request
		// holds.
		esFilterFields.add(getMallstatusFilter());
		esFilterFields.add(getOrgEsFilter());
		// 根据关键字和类别查询
		EsFilterField searchFieldEsFilter = getSearchFieldEsFilter(malSearchParam, malSearchDyn);
		if (searchFieldEsFilter != null) {
			esFilterFields.add(searchFieldEsFilter);
		}

		/**
		 * 根据平台查询商品
		 *
		 * 目录：在启用平台中取值，不取标准平台
		 * 平台：在启用平台中取值，不取标准平台
		 */
		EsFilterField sourceEsFilter = getSourceEsFilter(malSearchParam.getSources(), sourceSet);
		if (sourceEsFilter != null) {
			esFilterFields.add(sourceEsFilter);
		}

		// One condition per selected filter item; an empty or null list adds nothing.
		esFilterFields.addAll(getFilterItemFilters(malSearchParam.getMalFilterItemList()));
		// 价格区间
		EsFilterField priceRangeFilter = getPriceRangeFilter(malSearchParam);
		if (priceRangeFilter != null) {
			esFilterFields.add(priceRangeFilter);
		}
		esFilterFields.addAll(malSearchParam.getCustomEsFilterFields());
		// 整合不同查询条件
		esSearchParam.setEsFilterFields(esFilterFields);
		esSearchParam.setPageNum(malSearchParam.getPageNum());
		// The caller's page size wins when positive; otherwise the configuration's pagesize is
		// used.
		if (malSearchParam.getPageSize() > 0) {
			esSearchParam.setPageSize(malSearchParam.getPageSize());
		} else {
			esSearchParam.setPageSize(malSearchDyn.getInt("pagesize"));
		}
		// 设置目标搜索单据，用于获取商品索引配置
		esSearchParam.setTargetDyn(malSearchDyn);
		// getEsSortField may return null, giving a one-element array that holds null.
		esSearchParam.setEsSortFields(new EsSortField[] { getEsSortField(malSearchParam.getSort()) });
		malEsSearchParam.setEsSearchParam(esSearchParam);

		// 分类综合查询搜索扩展处理
		MalSearchExtensionService malCategoryUnionSearchExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class,
				EXT_KEY_CATEGORY_UNION);
		if (malCategoryUnionSearchExtensionService != null) {
			malEsSearchParam = malCategoryUnionSearchExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
		}

		// 其他的默认扩展处理
		MalSearchExtensionService otherSearchExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_OTHER);
		if (otherSearchExtensionService != null) {
			logger.info("加载到其他扩展配置：" + otherSearchExtensionService);
			malEsSearchParam = otherSearchExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
			logger.info("加载到其他扩展配置：{}, 搜索执行前介入参数：{}", otherSearchExtensionService, malEsSearchParam);
		}

		MalSearchResult malSearchResult = DomainServiceFactory.serviceOf(MalEsSearchService.class)
				.search(malEsSearchParam);

		// For product-obtain searches, totals equal the rows on the single page fetched, not the
		// full hit count.
		if (malSearchParam.getProductObtainId() != null) {
			malSearchResult.setTotals(malSearchResult.getResultData().size());
		}
		if (malCategoryUnionSearchExtensionService != null) {
			malSearchResult = malCategoryUnionSearchExtensionService.afterSearch(malSearchResult, malSearchParam);
		}

		if (otherSearchExtensionService != null) {
			malSearchResult = otherSearchExtensionService.afterSearch(malSearchResult, malSearchParam);
			logger.info("加载到其他默认扩展配置：{}, 搜索执行后介入结果聚合信息：{}", otherSearchExtensionService, malSearchResult.getMalFilterBars());
		}

		return malSearchResult;
	}

	/**
	 *
	 * 功能描述: 来源es过滤
	 *
	 * 搜索根据平台查询商品：
	 *
	 * 有选择平台或目录：在选的平台（不含标准平台）中查询
	 * 没有选择平台及目录：当没有选择平台或目录时，去启用平台中查询
	 */
	private EsFilterField getSourceEsFilter(String sources, Set<String> sourceSet) {
		// Example: with no sources and enabled platforms {a,b} the filter is source not in [a,b];
		// with sources a,c and enabled {a} it is source in [c].
		Set<String> enableStandardPlats = getEnableStandardPlats();
		if (Objects.isNull(sources) && sourceSet.size() == 0) {
			if (enableStandardPlats.size() > 0) {
				return new EsFilterField(SOURCE, "not in", enableStandardPlats.toArray(new Object[0]));
			}
			// No sources and no enabled platforms means no source condition at all.
			return null;
		}
		List<Object> keyWords = new ArrayList<>(8);
		if (!Objects.isNull(sources)) {
			for (String source : sources.split(COMMA)) {
				if (StringUtils.isNotBlank(source)) {
					keyWords.add(source);
				}
			}
		}
		// 没有选择平台的情况下
		if (Objects.isNull(sources) || !sources.contains(COMMA)) {
			keyWords.addAll(sourceSet);
		}
		// If every chosen source is an enabled platform, the in list ends up empty.
		keyWords.removeAll(enableStandardPlats);
		// The HashSet drops duplicates, so a,a yields a single value.
		return new EsFilterField(SOURCE, "in", new HashSet<>(keyWords).toArray(new Object[0]));
	}

	/**
	 *
	 * 功能描述: 去启用的平台，联合查询是去除启用的平台
	 */
	private Set<String> getEnableStandardPlats() {

		// Platforms admitted for the current tenant that are enabled and whose openstatus is not
		// 2; duplicate platform values collapse in the set.
		QFilter qFilter =
				new QFilter("enable", "=", Boolean.TRUE).and(new QFilter("openstatus", "!=", "2")
						.and(new QFilter("tenantid", "=", RequestContext.getOrCreate().getTenantId())));

		// 当前对接的平台
		Map<Object, DynamicObject> ecadmits = BusinessDataServiceHelper.loadFromCache("pmm_ecadmit", "platform",
				new QFilter[] { qFilter });
		Set<String> platForms = new HashSet<>(16);
		ecadmits.forEach((infoKey, infoMap) -> {
			platForms.add(infoMap.getString("platform"));

		});
		return platForms;

	}

	/**
	 * 获取三级目录是需要的层级
	 */
	private List<String> getCategoryLongNumberList(String categoryLongNumber, String source, int level) {
		List<String> categoryLongNumberList = new ArrayList<>(10);
		// 非三级目录，查询其下的三级目录
		if (level < 3) {
			categoryLongNumberList = this.getLongNumber(source, String.valueOf(level), categoryLongNumber);
			if (null == categoryLongNumberList) {
				return categoryLongNumberList;
			}
		} else {
			categoryLongNumberList.add(categoryLongNumber);
		}
		return categoryLongNumberList;
	}

	/**
	 * 构建分类查询es过滤
	 */
	private EsFilterField getClassEsFilter(MalSearchParam malSearchParam) {
		String categoryNumber = malSearchParam.getCategoryNumber();
		String source = malSearchParam.getSources();
		int level = malSearchParam.getCategoryLevel();
		List<String> categoryLongNumberList = this.getCategoryLongNumberList(categoryNumber, source, level);
		// A null or empty list adds no category condition, so the search is not narrowed by
		// category.
		if (null != categoryLongNumberList && categoryLongNumberList.size() != 0) {
			return new EsFilterField("classlongnumber", "in", categoryLongNumberList.toArray());
		} else {
			return null;
		}
	}

	/**
	 * 查询上级目录下级
	 */
	private static List<String> getLongNumber(String source, String level, String longnumber) {
		// Only level-3 classes of the standard catalog that EcApiUtil resolves from source are
		// read.
		QFilter qFilter = new QFilter("standard", "=", Long.valueOf(EcApiUtil.getStandard(source))).and(
				new QFilter("level", "=", 3));
		// Level 1 matches classes by their grandparent's number, and level 2 by their parent's
		// longnumber.
		if ("1".equals(level)) {
			qFilter.and(new QFilter("parent.parent.number", "=", longnumber));
		} else if ("2".equals(level)) {
			qFilter.and(new QFilter("parent.longnumber", "=", longnumber));
		} else {
			return null;
		}
		DynamicObjectCollection query = QueryServiceHelper.query("mdr_goodsclass", "longnumber",
				new QFilter[]{qFilter});
		List<String> longList = new ArrayList<>(query.size());
		// An empty result yields null rather than an empty list; getClassEsFilter checks for both.
		if (query.size() == 0) {
			return null;
		}
		for (DynamicObject dyn : query) {
			longList.add(dyn.getString("longnumber"));
		}
		return longList;
	}

	/**
	 * 构建关键字查询es过滤
	 */
	private EsFilterField getSearchFieldEsFilter(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
		String searchText = malSearchParam.getSearchText();
		String searchField = malSearchParam.getSearchField();
		// 搜索关键字为空时不过滤
		if (StringUtils.isBlank(searchText)) {
			return null;
		}
		EsFilterField res = null;

		// searchField must be non-null whenever the text is not blank, since it is split here.
		if (FIELD_GOODS.equals(searchField.split(PIPE)[0])) {
			// Each field|operator entry in searchfield_goods becomes one condition, all joined by
			// or. For example, name|like,number with text pen gives name like %pen% or number
			// match pen.
			String searchFieldGoods = malSearchDyn.getString(SEARCHFIELD_GOODS);
			if (StringUtils.isNotBlank(searchFieldGoods)) {
				for (String field : searchFieldGoods.split(COMMA)) {
					// ，字符拼接的情况 判空
					if (StringUtils.isNotBlank(field)) {
						String cp = getCp(field);
						String innerSearchKey = searchText;
						String innerField = field.split(PIPE)[0];
						if ("like".equals(cp)) {
							innerSearchKey = "%" + searchText + "%";
						}
						if (res == null) {
							res = new EsFilterField(innerField, cp, new Object[] { innerSearchKey.trim() });
						} else {
							res.or(new EsFilterField(innerField, cp, new Object[] { innerSearchKey.trim() }));
						}
					}
				}
			}
		} else if (FIELD_SUPPLIERNAME.equals(searchField.split(PIPE)[0])) {
			// The supplier name is also tried against source_name with the same operator and
			// trimmed text, joined by or.
			String cp = getCp(searchField);
			if ("like".equals(cp)) {
				searchText = "%" + searchText + "%";
			}

			String actualSearchField = searchField.split(PIPE)[0];
			res = new EsFilterField(actualSearchField, cp, new Object[] { searchText.trim() })
					.or(new EsFilterField(FIELD_SOURCE_NAME, cp, new Object[] { searchText.trim() }));
		} else {
			// Any other field is used directly; unlike the branches above, its text is not
			// trimmed.
			String cp = getCp(searchField);

			if ("like".equals(cp)) {
				searchText = "%" + searchText + "%";
			}

			String actualSearchField = searchField.split(PIPE)[0];
			res = new EsFilterField(actualSearchField, cp, new Object[] { searchText });

		}
		return res;
	}

	private String getCp(String searchField) {
		// Example: name|like gives like, while name or a|b|c gives match.
		if (StringUtils.isNotBlank(searchField) && searchField.split(PIPE).length == 2) {
			return searchField.split(PIPE)[1];
		}
		return "match";
	}

	/**
	 * 构建价格区间过滤
	 */
	private EsFilterField getPriceRangeFilter(MalSearchParam malSearchParam) {
		BigDecimal startPrice = malSearchParam.getStartPrice();
		BigDecimal endPrice = malSearchParam.getEndPrice();
		// Missing bounds count as zero, and both zero means no price condition.
		if (null == startPrice) {
			startPrice = BigDecimal.ZERO;
		}

		if (null == endPrice) {
			endPrice = BigDecimal.ZERO;
		}
		if (startPrice.compareTo(BigDecimal.ZERO) == 0 && endPrice.compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}
		if (endPrice.compareTo(BigDecimal.ZERO) == 0) {
			// A zero upper bound becomes 9999999999. For example, a start of 100 alone gives 100
			// <= price <= 9999999999, and an end of 50 alone gives 0 to 50.
			endPrice = new BigDecimal("9999999999");
		}
		return new EsFilterField("price", ">=", new Object[] { startPrice })
				.and(new EsFilterField("price", "<=", new Object[] { endPrice }));
	}

	/**
	 * 构建筛选条目过滤
	 */
	private List<EsFilterField> getFilterItemFilters(List<MalFilterItem> malFilterItemList) {
		List<EsFilterField> esFilterFields = new ArrayList<>();
		if (ObjectUtils.isEmpty(malFilterItemList)) {
			return esFilterFields;
		}
		// Aggregation records are loaded once for the distinct ids; items whose aggregation or
		// field record is missing are skipped.
		Set<Long> aggIdSet = new HashSet<>(malFilterItemList.size());
		for (MalFilterItem malFilterItem : malFilterItemList) {
			aggIdSet.add(malFilterItem.getAggId());
		}
		Map<Object, DynamicObject> esAggDynMap = BusinessDataServiceHelper.loadFromCache(aggIdSet.toArray(new Object[0]),
				"pbd_esaggregation");
		for (MalFilterItem malFilterItem : malFilterItemList) {
			DynamicObject esAggDyn = esAggDynMap.get(malFilterItem.getAggId());
			if (esAggDyn == null) {
				continue;
			}
			DynamicObject fieldDyn = esAggDyn.getDynamicObject("field");
			if (fieldDyn == null) {
				continue;
			}
			// 特殊属性（path不为空）处理
			String path = esAggDyn.getString("path");
			// A non-blank path yields a nested equality condition on path.fieldnumber, with the
			// path passed separately.
			if (StringUtils.isNotBlank(path)) {
				EsFilterField esFilterField = new EsFilterField(path, path + "." + fieldDyn.getString("number"), "=",
						new Object[] { malFilterItem.getFilterItemValueId() });
				esFilterFields.add(esFilterField);
				continue;
			}

			// The operator follows the field's data type: array gives in, text gives match, and
			// any other type gives =.
			String cp = "=";
			if (EsDataType.ARRAY.getVal().equals(fieldDyn.getString("datatype"))) {
				cp = "in";
			} else if (EsDataType.TEXT.getVal().equals(fieldDyn.getString("datatype"))) {
				cp = "match";
			}
			EsFilterField esFilterField = new EsFilterField(fieldDyn.getString("number"), cp,
					new Object[] { malFilterItem.getFilterItemValueId() });
			esFilterFields.add(esFilterField);

		}
		return esFilterFields;
	}

	/**
	 * 获取ES排序字段
	 */
	private EsSortField getEsSortField(String sort) {
		// 非空且非销量
		if (StringUtils.isNotBlank(sort) && !SORT_SALES.equals(sort)) {
			// Expects field_flag, for example price_true gives field price with flag true. Blank
			// or plain sales gives no sort field.
			return new EsSortField(sort.split(SPLIT)[0], Boolean.parseBoolean(sort.split(SPLIT)[1]));
		}
		return null;
	}

	/**
	 * 构建默认商城高级搜索单据
	 */
	private DynamicObject createDefaultMalSearchDyn() {
		// 创建默认单据
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("mal_newsearch_v1");
		// Filled with the entity's default parameter values, so the fields read in
		// searchBySearchParam have defaults.
		return ParameterUtils.createDefaultEntity(entityType, (DynamicObject) entityType.createInstance());
	}

	/**
	 * 获取上架ES过滤
	 */
	private EsFilterField getMallstatusFilter() {
		// Goods count as on shelf when mallstatus is B or 1.
		return new EsFilterField(MALL_STATUS, "=", new Object[]{"B"})
				.or(new EsFilterField(MALL_STATUS, "=", new Object[]{"1"}));
	}

	/**
	 * 获取组织ES过滤
	 */
	private EsFilterField getOrgEsFilter() {
		// Goods match when visible to all, or when their orgids include the current organization.
		EsFilterField res = new EsFilterField("isgoodvisible", "=", new Object[]{true});
		res.or(new EsFilterField("orgids", "in", new Object[]{RequestContext.get().getOrgId()}));
		return res;
	}

	/**
	 * 商品搜索全文检索
	 */
	@Override
	@Deprecated
	public List<GoodsInfo> searchGoods(SearchParam searchParam) {
		// Fixed to the first page with up to 1000 rows.
		return searchMallGoods(searchParam, 1, 1000);
	}

	@Deprecated
	public static List<GoodsInfo> searchMallGoods(SearchParam searchParam, int pageNo, int pageSize) {
		// A zero page number falls back to 1, and a zero page size to 1000.
		pageNo = (pageNo == 0) ? 1 : pageNo;
		pageSize = (pageSize == 0) ? 1000 : pageSize;

		logger.info("@@malsearch param:" + searchParam + "|" + pageNo + "|" + pageSize);

		FullTextQuery fq = FullTextFactory.getFullTextQuery(REGION);
		FTFilter filterSource = new FTFilter(SOURCE, FTCompare.EQ,
				FTValue.normal(FTDataType.STRING, new Object[]{searchParam.getSource()}));
		FTFilter filterStatus = new FTFilter(
				MALL_STATUS, FTCompare.EQ, FTValue.normal(FTDataType.STRING, new Object[]{"B"}))
				.or(new FTFilter(MALL_STATUS, FTCompare.EQ, FTValue.normal(FTDataType.STRING, new Object[]{"1"})));
		FTFilter filterClassNumber = new FTFilter(CLASS_NUMBER, FTCompare.EQ,
				FTValue.normal(FTDataType.STRING, new Object[]{searchParam.getCategoryNumber()}));
		// The product name is matched as Chinese-language text, not by exact equality.
		FTFilter filterName = new FTFilter(NAME, FTCompare.MATCH,
				FTValue.lang(Lang.zh_CN, new String[]{searchParam.getProductName()}));

		// Source, shelf status, class number and name must all hold; status itself is B or 1.
		FTFilter filterTotal = filterSource.and(filterStatus.and(filterClassNumber.and(filterName)));
		logger.info("@@mal fulltext query filter:" + filterTotal.toExp());

		// Both goods entities are searched with the one expression and the same return fields.
		List<FTRowData> result = fq.searchMuiltExp(ENTITY_GOODS, RETURN_FIELDS, filterTotal.toExp(), pageNo, pageSize);

		return MalNewSearchUtils.convertResult(result);
	}

}
