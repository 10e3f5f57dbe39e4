/*
 * Stand-in host (stubs/): a persistent class of the sample application that the query browser is
 * tried on. Compiled by ecj -1.5 and enhanced by OpenJPA's PCEnhancer in the Maven build.
 */
package sample;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An employee of one department.
 */
@Entity
public class Employee
{
    @Id
    private long id;

    private String name;

    private double salary;

    @ManyToOne
    private Department department;

    public Employee()
    {
    }

    public Employee(long id, String name, double salary, Department department)
    {
        this.id = id;
        this.name = name;
        this.salary = salary;
        this.department = department;
    }
}
