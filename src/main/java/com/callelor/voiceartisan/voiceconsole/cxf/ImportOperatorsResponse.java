/*
 * Empty JAXB response wrapper for importOperators; the reply carries no return value.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importOperatorsResponse")
public class ImportOperatorsResponse {


}
