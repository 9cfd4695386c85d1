/*
 * JAXB registry that wraps payload beans in JAXBElement instances named within one shared
 * namespace. Each create method pairs one static QName with one bean class and returns a new
 * element around the value it is given. The factory keeps no state between calls. A JAXBContext
 * built with this class finds the XmlElementDecl methods and uses them to map these element names
 * to their classes when unmarshalling.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Namespace used by every QName below and by every XmlElementDecl. It has to be a compile-time
     * constant because annotation attributes refer to it.
     */
    public static final String ROOT_URI = "http://service.web.voiceconsole.callelor.com/";
    /**
     * One QName per element. Its local part must match the name in the matching XmlElementDecl:
     * the annotation drives unmarshalling, while this constant names the element when marshalling.
     */
    private final static QName _Operator_QNAME =
        new QName(ROOT_URI, "operator");
    private final static QName _Operators_QNAME =
        new QName(ROOT_URI, "operators");
    private final static QName _OperatorTemplate_QNAME =
        new QName(ROOT_URI, "operatortemplate");
    private final static QName _OperatorTemplates_QNAME =
        new QName(ROOT_URI, "operatortemplates");
    private final static QName _Setting_QNAME =
        new QName(ROOT_URI, "setting");
    private final static QName _Site_QNAME =
        new QName(ROOT_URI, "site");
    private final static QName _Sites_QNAME =
        new QName(ROOT_URI, "sites");
    private final static QName _Task_QNAME =
        new QName(ROOT_URI, "task");
    private final static QName _Tasks_QNAME =
        new QName(ROOT_URI, "tasks");
    private final static QName _TaskData_QNAME =
        new QName(ROOT_URI, "taskdata");
    private final static QName _TaskPackage_QNAME =
        new QName(ROOT_URI, "taskpackage");
    private final static QName _TaskPackages_QNAME =
        new QName(ROOT_URI, "taskpackages");
    private final static QName _VadPackage_QNAME =
        new QName(ROOT_URI, "vadpackage");
    private final static QName _RestError_QNAME =
        new QName(ROOT_URI, "restserviceerror");
    private final static QName _RestResponse_QNAME =
        new QName(ROOT_URI, "restserviceresponse");

    /**
     * The null third argument is the scope, which makes this a global element declaration rather
     * than one local to an enclosing type. The value is wrapped exactly as passed, so a null value
     * gives an element that carries no value.
     */
    @XmlElementDecl(namespace = ROOT_URI, name = "operator")
    public JAXBElement<Operator> createOperator(Operator value) {
        return new JAXBElement<Operator>(
            _Operator_QNAME, Operator.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "operators")
    public JAXBElement<Operators> createOperators(Operators value) {
        return new JAXBElement<Operators>(
                _Operators_QNAME, Operators.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "operatortemplate")
    public JAXBElement<OperatorTemplate> createOperatorTemplate(OperatorTemplate value) {
        return new JAXBElement<OperatorTemplate>(
                _OperatorTemplate_QNAME, OperatorTemplate.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "operatortemplates")
    public JAXBElement<OperatorTemplates> createOperatorTemplates(OperatorTemplates value) {
        return new JAXBElement<OperatorTemplates>(
                _OperatorTemplates_QNAME, OperatorTemplates.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "site")
    public JAXBElement<Site> createSite(Site value) {
        return new JAXBElement<Site>(
            _Site_QNAME, Site.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "sites")
    public JAXBElement<Sites> createSites(Sites value) {
        return new JAXBElement<Sites>(
                _Sites_QNAME, Sites.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name="setting")
    public JAXBElement<Setting> createSetting(Setting value) {
        return new JAXBElement<Setting>(
            _Setting_QNAME, Setting.class, null, value);
    }

    /**
     * Singular names bind to single beans and plural names to their container classes, as
     * taskpackages binds to TaskPackages.
     */
    @XmlElementDecl(namespace = ROOT_URI, name = "task")
    public JAXBElement<Task> createTask(Task value) {
        return new JAXBElement<Task>(_Task_QNAME, Task.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "tasks")
    public JAXBElement<Tasks> createTasks(Tasks value) {
        return new JAXBElement<Tasks>(_Tasks_QNAME, Tasks.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "taskpackages")
    public JAXBElement<TaskPackages> createTaskPackages(TaskPackages value) {
        return new JAXBElement<TaskPackages>(
                _TaskPackages_QNAME, TaskPackages.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "taskdata")
    public JAXBElement<TaskData> createTaskData(TaskData value) {
        return new JAXBElement<TaskData>(
                _TaskData_QNAME, TaskData.class, null, value);
    }

    /**
     * Registers the name vadpackage for VadPackage. A VadPackage wrapped here is marshalled under
     * this name rather than the vadtaskpackage name from its own root annotation.
     */
    @XmlElementDecl(namespace = ROOT_URI, name = "vadpackage")
    public JAXBElement<VadPackage> createVadPackage(VadPackage value) {
        return new JAXBElement<VadPackage>(
                _VadPackage_QNAME, VadPackage.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "taskpackage")
    public JAXBElement<TaskPackage> createTaskPackage(TaskPackage value) {
        return new JAXBElement<TaskPackage>(
                _TaskPackage_QNAME, TaskPackage.class, null, value);
    }

    /**
     * Error and response payloads share the namespace with data payloads, so a reader tells them
     * apart only by element name: restserviceerror versus restserviceresponse.
     */
    @XmlElementDecl(namespace = ROOT_URI, name = "restserviceerror")
    public JAXBElement<RestServiceError> createRestServiceError(RestServiceError value) {
        return new JAXBElement<RestServiceError>(
                _RestError_QNAME, RestServiceError.class, null, value);
    }

    @XmlElementDecl(namespace = ROOT_URI, name = "restserviceresponse")
    public JAXBElement<RestServiceResponse> createRestServiceResponse(RestServiceResponse value) {
        return new JAXBElement<RestServiceResponse>(
                _RestResponse_QNAME, RestServiceResponse.class, null, value);
    }
}
