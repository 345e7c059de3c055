/*
 * A small working replacement for the company's HRM Mobile OData service, which can't be had here.
 * It serves Login, GetOrganizationUnit, GetEmployeeContact and GetEmployeePhoto as OData function
 * imports through odata4j's producer and its Jersey server, from a properties data file
 * (stubs/hrm-data.properties, or another given at start), read again when it changes.
 *
 * It answers over HTTPS with the key of the JVM's javax.net.ssl.keyStore.
 *
 * Run: java --add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED -Djavax.net.ssl.keyStore=... \
 *   -Djavax.net.ssl.keyStorePassword=... -cp ... hrmstub.HRMMobileStub PORT DATAFILE
 * It must not see Android's classes on its class path: odata4j then writes a broken $metadata.
 */
package hrmstub;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.net.ssl.SSLContext;

import org.joda.time.LocalDateTime;
import org.odata4j.core.Guid;
import org.odata4j.core.OCollection;
import org.odata4j.core.OCollections;
import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OFunctionParameter;
import org.odata4j.core.OLink;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.core.OSimpleObject;
import org.odata4j.edm.EdmCollectionType;
import org.odata4j.edm.EdmDataServices;
import org.odata4j.edm.EdmEntityContainer;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.edm.EdmEntityType;
import org.odata4j.edm.EdmFunctionImport;
import org.odata4j.edm.EdmFunctionParameter;
import org.odata4j.edm.EdmProperty;
import org.odata4j.edm.EdmSchema;
import org.odata4j.edm.EdmSimpleType;
import org.odata4j.exceptions.NotAuthorizedException;
import org.odata4j.exceptions.NotImplementedException;
import org.odata4j.jersey.producer.server.ODataJerseyServer;
import org.odata4j.producer.ODataProducer;
import org.odata4j.producer.Responses;
import org.odata4j.producer.resources.DefaultODataApplication;
import org.odata4j.producer.resources.DefaultODataProducerProvider;
import org.odata4j.producer.resources.RootApplication;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HRMMobileStub {
	public static final String SERVICE_PATH = "/Mobile/HRMMobileService.svc/";
	static final int NOT_EXIST_COMPANY = 520, HRM_NOT_ALLOW = 521, LOCKED_OUT = 522, UN_ACTIVE = 523,
			INVALID_ACCOUNT = 524, NOT_HAS_PERMISSION = 525;

	private final Properties data = new Properties();
	private final File dataFile;
	private long dataLoaded;
	private final EdmDataServices metadata;

	public HRMMobileStub(File dataFile) throws Exception {
		this.dataFile = dataFile.getAbsoluteFile();
		metadata = buildMetadata();
	}

	public static void main(String[] args) throws Exception {
		HRMMobileStub stub = new HRMMobileStub(new File(args[1]));
		DefaultODataProducerProvider.setInstance(stub.producer());
		final SSLContext tls = SSLContext.getDefault();
		new ODataJerseyServer("https://localhost:" + args[0] + SERVICE_PATH, DefaultODataApplication.class,
				RootApplication.class) {
			@Override
			protected void initHttpContext(HttpContext context) {
				super.initHttpContext(context);
				((HttpsServer) context.getServer()).setHttpsConfigurator(new HttpsConfigurator(tls));
			}
		}.addJerseyRequestFilter(Headers.class).addJerseyResponseFilter(Headers.class).start();
		System.out.println("HRM Mobile stub ready at https://localhost:" + args[0] + SERVICE_PATH);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- metadata

	private static EdmEntityType.Builder entityType(String name, String key, Object... nameTypePairs) {
		List<EdmProperty.Builder> props = new ArrayList<EdmProperty.Builder>();
		for (int i = 0; i < nameTypePairs.length; i += 2) {
			props.add(EdmProperty.newBuilder((String) nameTypePairs[i]).setType((EdmSimpleType<?>) nameTypePairs[i + 1])
					.setNullable(!nameTypePairs[i].equals(key)));
		}
		return new EdmEntityType.Builder().setNamespace("HRMMobile").setName(name).addKeys(key).addProperties(props);
	}

	private static EdmFunctionImport.Builder function(String name, EdmEntitySet.Builder set, EdmEntityType.Builder type,
			Object... nameTypePairs) {
		EdmFunctionImport.Builder function = new EdmFunctionImport.Builder().setName(name).setEntitySet(set)
				.setHttpMethod("GET").setReturnType(new EdmCollectionType.Builder()
						.setKind(EdmProperty.CollectionKind.Collection).setCollectionType(type));
		for (int i = 0; i < nameTypePairs.length; i += 2) {
			function.addParameters(new EdmFunctionParameter.Builder().setName((String) nameTypePairs[i])
					.setType((EdmSimpleType<?>) nameTypePairs[i + 1]).setMode(EdmFunctionParameter.Mode.In));
		}
		return function;
	}

	private static final EdmSimpleType<String> S = EdmSimpleType.STRING;

	private EdmDataServices buildMetadata() {
		EdmEntityType.Builder permission = entityType("PermissionMobile", "Permission", "Permission",
				EdmSimpleType.INT32, "MisaCodes", S);
		EdmEntityType.Builder orgUnit = entityType("OrganizationUnit", "OrgnizationUnitID", "OrgnizationUnitID",
				EdmSimpleType.GUID, "OrganizationUnitCode", S, "OrganizationUnitName", S, "MISACode", S, "SortOrder",
				EdmSimpleType.INT32, "OrganizationUnitMapPath", S);
		EdmEntityType.Builder employee = entityType("Employee", "EmployeeID", "EmployeeID", EdmSimpleType.GUID,
				"EmployeeCode", S, "FirstName", S, "LastName", S, "FullName", S, "Gender", EdmSimpleType.INT32,
				"BirthDate", EdmSimpleType.DATETIME, "ReceiveDate", EdmSimpleType.DATETIME, "gTalkID", S, "SkypeID", S,
				"YahooID", S, "mSNID", S, "HomeTel", S, "Mobile", S, "OfficeTel", S, "OfficeEmail", S,
				"JobPositionName", S, "JobTitle", S, "MaritalStatus", S, "TemporaryAddress", S,
				"OrganizationUnitMapPath", S, "MISACode", S, "OrganizationUnitName", S, "EmergencyContactName", S,
				"EmergencyRelationshipName", S, "EmergencyContactMobile", S, "EmergencyContactTel", S);
		EdmEntityType.Builder photo = entityType("EmployeePhoto", "EmployeeID", "EmployeeID", EdmSimpleType.GUID,
				"Photo", EdmSimpleType.BINARY);

		EdmEntitySet.Builder permissions = new EdmEntitySet.Builder().setName("PermissionMobiles").setEntityType(permission);
		EdmEntitySet.Builder orgUnits = new EdmEntitySet.Builder().setName("OrganizationUnits").setEntityType(orgUnit);
		EdmEntitySet.Builder employees = new EdmEntitySet.Builder().setName("Employees").setEntityType(employee);
		EdmEntitySet.Builder photos = new EdmEntitySet.Builder().setName("EmployeePhotos").setEntityType(photo);

		EdmEntityContainer.Builder container = new EdmEntityContainer.Builder().setName("HRMMobileService")
				.setIsDefault(true).addEntitySets(permissions, orgUnits, employees, photos).addFunctionImports(
						function("Login", permissions, permission, "companyCode", S, "username", S, "password", S),
						function("GetOrganizationUnit", orgUnits, orgUnit, "iLevel", EdmSimpleType.INT32),
						function("GetEmployeeContact", employees, employee),
						function("GetEmployeePhoto", photos, photo, "EmployeeID", S, "iMaxEdgeLenght",
								EdmSimpleType.INT32, "iQuality", EdmSimpleType.INT32));
		EdmSchema.Builder schema = new EdmSchema.Builder().setNamespace("HRMMobile")
				.addEntityTypes(permission, orgUnit, employee, photo).addEntityContainers(container);
		return new EdmDataServices.Builder().addSchemas(schema).build();
	}

	// ---------------------------------------------------------------- producer

	/** Answers $metadata and the four operations; the rest of OData is not offered. */
	public ODataProducer producer() {
		return (ODataProducer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ODataProducer.class },
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(this, args);
					}
					switch (method.getName()) {
					case "getMetadata":
						return metadata;
					case "callFunction":
						@SuppressWarnings("unchecked")
						Map<String, OFunctionParameter> params = (Map<String, OFunctionParameter>) args[1];
						return callFunction(((EdmFunctionImport) args[0]).getName(), params);
					case "findExtension":
					case "getMetadataProducer":
					case "close":
						return null;
					default:
						throw new NotImplementedException(method.getName());
					}
				});
	}

	private static String param(Map<String, OFunctionParameter> params, String name) {
		OFunctionParameter p = params.get(name);
		Object value = p == null ? null : ((OSimpleObject<?>) p.getValue()).getValue();
		return value == null ? null : value.toString();
	}

	/** Reads the data file again whenever it has changed, so that a test can change the service's data. */
	private synchronized Object callFunction(String name, Map<String, OFunctionParameter> params) throws Exception {
		if (dataFile.lastModified() != dataLoaded) {
			dataLoaded = dataFile.lastModified();
			data.clear();
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
				data.load(reader);
			}
		}
		List<OEntity> result = new ArrayList<OEntity>();
		if (name.equals("Login")) {
			String company = param(params, "companyCode"), user = param(params, "username");
			int code = login(company, user, param(params, "password"));
			String misaCodes = code < NOT_EXIST_COMPANY ? data.getProperty("user." + company + "." + user + ".misaCodes", "") : "";
			result.add(entity("PermissionMobiles", OProperties.int32("Permission", code),
					OProperties.string("MisaCodes", misaCodes)));
		} else {
			ContainerRequest request = Headers.CURRENT.get();
			String company = request.getHeaderValue("CompanyCode");
			if (login(company, request.getHeaderValue("UserName"), request.getHeaderValue("Password")) >= NOT_EXIST_COMPANY) {
				throw new NotAuthorizedException("The credentials do not hold.");
			}
			if (name.equals("GetOrganizationUnit")) {
				int level = Integer.parseInt(param(params, "iLevel"));
				for (Map<String, String> unit : rows("unit", company)) {
					if (level == 0 || unit.get("MISACode").split("/").length - 1 <= level) {
						result.add(entity("OrganizationUnits", unit));
					}
				}
			} else if (name.equals("GetEmployeeContact")) {
				for (Map<String, String> employee : rows("employee", company)) {
					result.add(entity("Employees", employee));
				}
			} else {
				for (Map<String, String> employee : rows("employee", company)) {
					if (employee.get("EmployeeID").equalsIgnoreCase(param(params, "EmployeeID")) && employee.get("photo") != null) {
						byte[] jpeg = photo(new File(dataFile.getParentFile(), employee.get("photo")),
								Integer.parseInt(param(params, "iMaxEdgeLenght")), Integer.parseInt(param(params, "iQuality")));
						result.add(entity("EmployeePhotos", OProperties.guid("EmployeeID", employee.get("EmployeeID")),
								OProperties.binary("Photo", jpeg)));
					}
				}
			}
		}
		EdmEntitySet set = metadata.findEdmFunctionImport(name).getEntitySet();
		OCollection.Builder<OEntity> collection = OCollections.newBuilder(set.getType());
		for (OEntity entity : result) {
			collection.add(entity);
		}
		return Responses.collection(collection.build(), set, null, null, name);
	}

	/** The permission (1 HR, 2 ESS, 4 both) of a user, or the refusal code. */
	int login(String company, String user, String password) {
		String prefix = "user." + company + "." + user + ".";
		if (company == null || data.getProperty("company." + company + ".name") == null) {
			return NOT_EXIST_COMPANY;
		}
		if (!Boolean.parseBoolean(data.getProperty("company." + company + ".mobile"))) {
			return HRM_NOT_ALLOW;
		}
		if (password == null || !password.equals(data.getProperty(prefix + "password"))) {
			return INVALID_ACCOUNT;
		}
		String state = data.getProperty(prefix + "state", "active");
		if (state.equals("locked")) {
			return LOCKED_OUT;
		}
		if (!state.equals("active")) {
			return UN_ACTIVE;
		}
		int role = Integer.parseInt(data.getProperty(prefix + "role", "0"));
		return role == 1 || role == 2 || role == 4 ? role : NOT_HAS_PERMISSION;
	}

	/** The rows "kind.N.Property=value" of one company, in the order of N. */
	private List<Map<String, String>> rows(String kind, String company) {
		Map<Integer, Map<String, String>> rows = new java.util.TreeMap<Integer, Map<String, String>>();
		for (String key : data.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			if (parts.length == 3 && parts[0].equals(kind)) {
				rows.computeIfAbsent(Integer.valueOf(parts[1]), n -> new LinkedHashMap<String, String>())
						.put(parts[2], data.getProperty(key));
			}
		}
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows.values()) {
			if (company.equalsIgnoreCase(row.get("company"))) {
				result.add(row);
			}
		}
		return result;
	}

	private OEntity entity(String setName, Map<String, String> row) {
		EdmEntitySet set = metadata.findEdmEntitySet(setName);
		List<OProperty<?>> props = new ArrayList<OProperty<?>>();
		for (EdmProperty property : set.getType().getProperties()) {
			String value = row.get(property.getName());
			EdmSimpleType<?> type = (EdmSimpleType<?>) property.getType();
			if (value == null) {
				props.add(OProperties.null_(property.getName(), type));
			} else if (type == EdmSimpleType.GUID) {
				props.add(OProperties.guid(property.getName(), Guid.fromString(value)));
			} else if (type == EdmSimpleType.INT32) {
				props.add(OProperties.int32(property.getName(), Integer.valueOf(value)));
			} else if (type == EdmSimpleType.DATETIME) {
				props.add(OProperties.datetime(property.getName(), new LocalDateTime(value)));
			} else {
				props.add(OProperties.string(property.getName(), value));
			}
		}
		return entity(setName, props.toArray(new OProperty<?>[0]));
	}

	private OEntity entity(String setName, OProperty<?>... props) {
		EdmEntitySet set = metadata.findEdmEntitySet(setName);
		List<OProperty<?>> list = java.util.Arrays.asList(props);
		return OEntities.create(set, OEntityKey.infer(set, list), list, new ArrayList<OLink>());
	}

	/** The picture scaled so its longer edge is at most maxEdge, as a JPEG of the given quality. */
	static byte[] photo(File file, int maxEdge, int quality) throws Exception {
		BufferedImage source = ImageIO.read(file);
		double scale = Math.min(1.0, (double) maxEdge / Math.max(source.getWidth(), source.getHeight()));
		int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(scaled, null, null), param);
		}
		writer.dispose();
		return out.toByteArray();
	}

	/**
	 * Keeps the request's headers for the operation that answers it, and marks answers as OData 2.0,
	 * the version of the JSON form the server writes.
	 */
	public static class Headers implements ContainerRequestFilter, ContainerResponseFilter {
		static final ThreadLocal<ContainerRequest> CURRENT = new ThreadLocal<ContainerRequest>();

		@Override
		public ContainerRequest filter(ContainerRequest request) {
			CURRENT.set(request);
			return request;
		}

		@Override
		public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
			response.getHttpHeaders().putSingle("DataServiceVersion", "2.0");
			return response;
		}
	}
}
