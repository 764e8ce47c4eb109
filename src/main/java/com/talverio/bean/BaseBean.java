package com.talverio.bean;

import java.io.Serializable;

/**
* @Description: 对象
*/
public class BaseBean implements Serializable {
}
