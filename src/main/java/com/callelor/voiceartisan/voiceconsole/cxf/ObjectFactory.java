package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _WebServiceException_QNAME = new QName("http://service.web.voiceconsole.callelor.com/", "WebServiceException");
    private final static QName _CreateTaskpackage_QNAME = new QName("http://service.web.voiceconsole.callelor.com/", "createTaskpackage");
    private final static QName _CreateTaskpackageResponse_QNAME = new QName("http://service.web.voiceconsole.callelor.com/", "createTaskpackageResponse");

    public ObjectFactory() {
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public Setting createSetting() {
        return new Setting();
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public VadPackage createVadPackage() {
        return new VadPackage();
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public CreateTaskpackageResponse createCreateTaskpackageResponse() {
        return new CreateTaskpackageResponse();
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public TaskBuilderTaskPackage createTaskBuilderTaskPackage() {
        return new TaskBuilderTaskPackage();
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public CreateTaskpackage createCreateTaskpackage() {
        return new CreateTaskpackage();
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public Site createSite() {
        return new Site();
    }

    /**
     * Create a new instance of the generated class
     *
     */
    public Task createTask() {
        return new Task();
    }

    /**
     * Create an instance of JAXBElement
     *
     */
    @XmlElementDecl(namespace = "http://service.web.voiceconsole.callelor.com/", name = "WebServiceException")
    public JAXBElement<String> createWebServiceException(String value) {
        // A null scope is taken as global scope, so these are top-level elements rather than ones
        // local to an enclosing type.
        return new JAXBElement<String>(_WebServiceException_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of JAXBElement
     *
     */
    @XmlElementDecl(namespace = "http://service.web.voiceconsole.callelor.com/", name = "createTaskpackage")
    public JAXBElement<CreateTaskpackage> createCreateTaskpackage(CreateTaskpackage value) {
        // This overloads createCreateTaskpackage(). The no-arg form only builds the bean, while
        // this one wraps it with an element name so it can be marshalled as a root element.
        return new JAXBElement<CreateTaskpackage>(_CreateTaskpackage_QNAME, CreateTaskpackage.class, null, value);
    }

    /**
     * Create an instance of JAXBElement
     *
     */
    @XmlElementDecl(namespace = "http://service.web.voiceconsole.callelor.com/", name = "createTaskpackageResponse")
    public JAXBElement<CreateTaskpackageResponse> createCreateTaskpackageResponse(CreateTaskpackageResponse value) {
        return new JAXBElement<CreateTaskpackageResponse>(_CreateTaskpackageResponse_QNAME, CreateTaskpackageResponse.class, null, value);
    }

}
